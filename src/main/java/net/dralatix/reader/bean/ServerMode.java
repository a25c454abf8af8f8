/*
 * Response model for server_mode. Base wraps a DataBean of integer ad and reading-mode settings,
 * which are exposed through getters only.
 */
package net.dralatix.reader.bean;

import com.dormetro.booklibrary.base.Base;

/**
 * server_mode 的返回：广告与阅读模式参数。
 */
public class ServerMode extends Base<ServerMode.DataBean> {

    /**
     * Static nested, so it can be created without an enclosing ServerMode instance.
     */
    public static class DataBean {
        /**
         * Every field is an int, so a key missing from the response leaves it at 0.
         */
        private int mode;
        private int splash;
        private int chapter_video;
        private int video_count;
        private int chapter_after;
        private int video_content;
        private int chapter_bottom;

        public int getMode() {
            return mode;
        }

        public int getSplash() {
            return splash;
        }

        public int getChapter_video() {
            return chapter_video;
        }

        public int getVideo_count() {
            return video_count;
        }

        public int getChapter_after() {
            return chapter_after;
        }

        public int getVideo_content() {
            return video_content;
        }

        public int getChapter_bottom() {
            return chapter_bottom;
        }
    }
}
