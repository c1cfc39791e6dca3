/*
 * Plain data holder for app configuration: ad slot codes, ad strategy settings and a list of red
 * packet levels, each reached through a getter and setter pair with no logic. Nested static
 * classes give the data a tree shape, with AdStrategyConfigBean holding BackAdBean and
 * InsertAdBean. Every nested class also implements Serializable, as Java serialization of the
 * whole tree requires. Field and accessor names keep their underscores, so renaming one changes
 * the property name that any name-based mapping would use.
 */
package com.eltavex.pick.start.bean;

import java.io.Serializable;
import java.util.List;

/**
 * All fields start null and nothing here fills in defaults, so readers must check for null at each
 * level of the tree.
 */
public class AppConfigBean implements Serializable {

    private AdStrategyConfigBean ad_strategy_config;
    private AdConfigBean ad_config;
    /**
     * Levels are kept as strings, so any numeric meaning has to be parsed by whoever reads them.
     */
    private List<String> red_packet_level;

    public AdStrategyConfigBean getAd_strategy_config() {
        return ad_strategy_config;
    }

    public void setAd_strategy_config(AdStrategyConfigBean ad_strategy_config) {
        this.ad_strategy_config = ad_strategy_config;
    }

    public AdConfigBean getAd_config() {
        return ad_config;
    }

    public void setAd_config(AdConfigBean ad_config) {
        this.ad_config = ad_config;
    }

    public List<String> getRed_packet_level() {
        return red_packet_level;
    }

    public void setRed_packet_level(List<String> red_packet_level) {
        this.red_packet_level = red_packet_level;
    }

    /**
     * Holds one code string per ad slot kind; a slot whose code was never set reads back as null.
     */
    public static class AdConfigBean implements Serializable {

        public AdConfigBean() {
        }

        private String incentive_video_code;
        private String start_video_code;
        private String screen_video_code;
        private String info_flow_code;
        private String banner_code;
        private String full_video_code;

        public String getIncentive_video_code() {
            return incentive_video_code;
        }

        public void setIncentive_video_code(String incentive_video_code) {
            this.incentive_video_code = incentive_video_code;
        }

        public String getStart_video_code() {
            return start_video_code;
        }

        public void setStart_video_code(String start_video_code) {
            this.start_video_code = start_video_code;
        }

        public String getScreen_video_code() {
            return screen_video_code;
        }

        public void setScreen_video_code(String screen_video_code) {
            this.screen_video_code = screen_video_code;
        }

        public String getInfo_flow_code() {
            return info_flow_code;
        }

        public void setInfo_flow_code(String info_flow_code) {
            this.info_flow_code = info_flow_code;
        }

        public String getBanner_code() {
            return banner_code;
        }

        public void setBanner_code(String banner_code) {
            this.banner_code = banner_code;
        }

        public String getFull_video_code() {
            return full_video_code;
        }

        public void setFull_video_code(String full_video_code) {
            this.full_video_code = full_video_code;
        }
    }

    /**
     * Groups two strategy sections, and either one may be null independently of the other.
     */
    public static class AdStrategyConfigBean implements Serializable {

        private BackAdBean back_ad;
        private InsertAdBean insert_ad;

        public BackAdBean getBack_ad() {
            return back_ad;
        }

        public void setBack_ad(BackAdBean back_ad) {
            this.back_ad = back_ad;
        }

        public InsertAdBean getInsert_ad() {
            return insert_ad;
        }

        public void setInsert_ad(InsertAdBean insert_ad) {
            this.insert_ad = insert_ad;
        }

        public static class BackAdBean implements Serializable {

            /**
             * Both values are strings, so a numeric or boolean setting must be parsed by the
             * reader.
             */
            private String insert_ad;
            private String full_screen_ad;

            public String getInsert_ad() {
                return insert_ad;
            }

            public void setInsert_ad(String insert_ad) {
                this.insert_ad = insert_ad;
            }

            public String getFull_screen_ad() {
                return full_screen_ad;
            }

            public void setFull_screen_ad(String full_screen_ad) {
                this.full_screen_ad = full_screen_ad;
            }
        }

        public static class InsertAdBean implements Serializable {

            /**
             * Stored as a String, so a reader that needs a delay in seconds has to parse it and
             * handle null or non-numeric text.
             */
            private String delayed_second;
            /**
             * Each getter returns the same list reference its setter stored, so changes made to a
             * returned list show up in this bean.
             */
            private List<String> back_home;
            private List<String> withdraw;
            private List<String> next_level;

            public String getDelayed_second() {
                return delayed_second;
            }

            public void setDelayed_second(String delayed_second) {
                this.delayed_second = delayed_second;
            }

            public List<String> getBack_home() {
                return back_home;
            }

            public void setBack_home(List<String> back_home) {
                this.back_home = back_home;
            }

            public List<String> getWithdraw() {
                return withdraw;
            }

            public void setWithdraw(List<String> withdraw) {
                this.withdraw = withdraw;
            }

            public List<String> getNext_level() {
                return next_level;
            }

            public void setNext_level(List<String> next_level) {
                this.next_level = next_level;
            }
        }
    }
}
