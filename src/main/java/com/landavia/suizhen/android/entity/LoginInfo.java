/*
 * Login response with a code, a message and a result. The result carries userId, token, doctorId,
 * status and a nested DoctorInfo with name, sex, birthday and headThumb as text.
 */
package com.landavia.suizhen.android.entity;

public class LoginInfo {
    public String code;
    public String message;
    public Result result;

    public class Result {
        public int userId;
        public String token;
        public int doctorId;
        public int status;
        public DoctorInfo doctorInfo;

        public class DoctorInfo {

            public String name;
            public String sex;
            public String birthday;
            public String headThumb;

        }

    }
}
