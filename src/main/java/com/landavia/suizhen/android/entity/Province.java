/*
 * Response with a code, a message and a result holding a count and a list of province names.
 */
package com.landavia.suizhen.android.entity;

import java.util.List;

public class Province {
    public String code;
    public String message;
    public Result result;

    public class Result {
        public int count;
        public List<ProvinceList> provinceList;

        public class ProvinceList {
            public String name;

        }

    }
}
