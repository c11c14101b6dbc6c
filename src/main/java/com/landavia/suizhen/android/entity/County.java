/*
 * Response with a code, a message and a result holding a count and a list of county names.
 */
package com.landavia.suizhen.android.entity;

import java.util.List;

public class County {
    public String code;
    public String message;
    public Result result;

    public class Result {
        public int count;
        public List<CountyList> countyList;


        public class CountyList {
            public String name;
        }
    }

}
