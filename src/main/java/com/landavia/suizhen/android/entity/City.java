/*
 * Response with a code, a message and a result holding a count and a list of city names.
 */
package com.landavia.suizhen.android.entity;

import java.util.List;

public class City {
    public String code;
    public String message;
    public Result result;

    public class Result {
        public int count;
        public List<CityList> cityList;


        public class CityList {
            public String name;
        }
    }
}
