package com.landavia.suizhen.android.entity;

import java.util.List;

/**
 * Response wrapper. Each position entry carries an int id and a name.
 */
public class Postition {
    public String code;
    public String message;
    public Result result;

    public class Result {
        public int count;
        public List<Positionlist> positionList;


        public class Positionlist {
            public int id;
            public String name;
        }
    }
}
