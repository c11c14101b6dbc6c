/*
 * Response with a code, a message and a result holding one profile. Department, hospital and
 * position each come as text plus a numeric id, alongside name, sex, card fields and doctorId.
 */
package com.landavia.suizhen.android.entity;

public class LastInfoBean {
    public String code;
    public String message;
    public Result result;

    public class Result {
        public String name;
        public String sex;
        public String department;
        public int departmentId;
        public String hospital;
        public int hospitalId;
        public String position;
        public int positionId;
        public String workCard;
        public String businessCard;
        public int doctorId;
        public String doctorCard;

    }
}
