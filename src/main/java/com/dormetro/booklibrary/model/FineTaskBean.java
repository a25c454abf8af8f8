/*
 * Holds a task list response: status and code, plus a today list and a current-week list, both
 * made of TodayTaskListBean entries. The outer class and the entry class both implement
 * Serializable, so the whole object, lists included, can be written with Java serialization.
 */
package com.dormetro.booklibrary.model;

import java.io.Serializable;
import java.util.List;

public class FineTaskBean implements Serializable {


    /**
     * status : success
     * code : 1
     * today_task_list : [{"id":"2","title":"阅读10章节","normal_reward":"20","vip_reward":"30","limit_num":"1","is_complete":0},{"id":"2","title":"分享3个朋友","normal_reward":"15","vip_reward":"20","limit_num":"5","is_complete":0},{"id":"2","title":"收藏5本书","normal_reward":"20","vip_reward":"30","limit_num":"3","is_complete":0}]
     * current_week_task_list : [{"id":"1","title":"新手任务","normal_reward":"20","vip_reward":"100","limit_num":"1","is_first":1,"complete_num":1,"is_complete":1},{"id":"2","title":"签到2天","normal_reward":"20","vip_reward":"100","limit_num":"6","allot_limit_num":"1","complete_num":2,"is_complete":0},{"id":"3","title":"签到1天","normal_reward":"20","vip_reward":"100","limit_num":"18","allot_limit_num":"7","complete_num":4,"is_complete":0},{"id":"4","title":"签到1天","normal_reward":"20","vip_reward":"100","limit_num":"16","allot_limit_num":"3","complete_num":1,"is_complete":0}]
     */

    private String status;
    private int code;
    private List<TodayTaskListBean> today_task_list;
    /**
     * The week list reuses TodayTaskListBean, so keys that appear only in the week sample, such as
     * complete_num and allot_limit_num, sit on the same entry type and stay at their defaults for
     * entries that lack them.
     */
    private List<TodayTaskListBean> current_week_task_list;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<TodayTaskListBean> getToday_task_list() {
        return today_task_list;
    }

    public void setToday_task_list(List<TodayTaskListBean> today_task_list) {
        this.today_task_list = today_task_list;
    }

    public List<TodayTaskListBean> getCurrent_week_task_list() {
        return current_week_task_list;
    }

    public void setCurrent_week_task_list(List<TodayTaskListBean> current_week_task_list) {
        this.current_week_task_list = current_week_task_list;
    }

    /**
     * It is static and Serializable; serializing the outer lists writes each element, and a
     * non-Serializable element type would make writeObject throw NotSerializableException as soon
     * as a list held an entry.
     */
    public static class TodayTaskListBean implements Serializable {
        /**
         * id : 2
         * title : 阅读10章节
         * normal_reward : 20
         * vip_reward : 30
         * limit_num : 1
         * is_complete : 0
         * is_first : 1
         * complete_num : 1
         * allot_limit_num : 1
         */

        private String id;
        private String title;
        /**
         * Rewards and limits are Strings, while complete_num and is_complete are ints, so
         * comparing progress needs parsing: with complete_num 2 and limit_num "6",
         * Integer.parseInt("6") gives 6 to compare against 2, and a null or non-numeric limit
         * throws NumberFormatException.
         */
        private String normal_reward;
        private String vip_reward;
        private String limit_num;
        /**
         * is_complete is an int, 0 or 1 in the sample, while is_first is a String even though the
         * sample shows it as the number 1.
         */
        private int is_complete;
        private String is_first;
        /**
         * classify_id and classify_num do not appear in the sample; unless set, they stay null.
         */
        private String classify_id;
        private String classify_num;
        private String allot_limit_num;
        /**
         * complete_num defaults to 0 for entries set up without it, such as the today entries in
         * the sample.
         */
        private int complete_num;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNormal_reward() {
            return normal_reward;
        }

        public void setNormal_reward(String normal_reward) {
            this.normal_reward = normal_reward;
        }

        public String getVip_reward() {
            return vip_reward;
        }

        public void setVip_reward(String vip_reward) {
            this.vip_reward = vip_reward;
        }

        public String getLimit_num() {
            return limit_num;
        }

        public void setLimit_num(String limit_num) {
            this.limit_num = limit_num;
        }

        public String getIs_first() {
            return is_first;
        }

        public void setIs_first(String is_first) {
            this.is_first = is_first;
        }

        public String getClassify_id() {
            return classify_id;
        }

        public void setClassify_id(String classify_id) {
            this.classify_id = classify_id;
        }

        public String getClassify_num() {
            return classify_num;
        }

        public void setClassify_num(String classify_num) {
            this.classify_num = classify_num;
        }

        public String getAllot_limit_num() {
            return allot_limit_num;
        }

        public void setAllot_limit_num(String allot_limit_num) {
            this.allot_limit_num = allot_limit_num;
        }

        public int getComplete_num() {
            return complete_num;
        }

        public void setComplete_num(int complete_num) {
            this.complete_num = complete_num;
        }

        public int getIs_complete() {
            return is_complete;
        }

        public void setIs_complete(int is_complete) {
            this.is_complete = is_complete;
        }
    }
}
