/*
 * Response with a code, a message and a result holding a count and a list of hospitals, each with
 * an id and a name.
 */
package com.landavia.suizhen.android.entity;

import java.util.List;

public class Hospital {
    public String code;
    public String message;
    public Result result;

    public class Result {
        public int count;
        public List<Hospitallist> hospitalList;


        public class Hospitallist {
            public int id;
            public String name;
        }
    }
}
