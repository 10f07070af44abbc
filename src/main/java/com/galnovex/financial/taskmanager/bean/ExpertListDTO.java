/*
 * Carries a return code, a message, a department id and a list of experts, and each Expert repeats
 * its own return code, message and department id next to its details.
 */
package com.galnovex.financial.taskmanager.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家列表
 */
public class ExpertListDTO {
    public String returncode;
    public String msg;
    public String depId;
    /**
     * Starts as an empty list, so iteration works before any expert is added.
     */
    public List<Expert> experts = new ArrayList<Expert>();

    public static class Expert {
        public String returncode;
        public String msg;
        public String expertName;
        public String expertID;
        public String endTime;
        public String price;
        public String startTime;
        public String tel;
        public String profession;
        public String experience;
        public String status;
        public String authority;
        public String expertDesc;
        public String depId;
        /**
         * Plain flag that defaults to false, and nothing in this class sets it.
         */
        public boolean ischoose;
    }
}
