/*
 * Holds one course's messages as parsed by Gson. Each message carries its sender, type and
 * content, time, voice length and a read flag, plus nested host and info objects. Two booleans,
 * state and play_self, are never filled by the server and start false; the client sets them to
 * track voice playback. Setters exist only for the fields the client changes after parsing:
 * content, avatar, is_read and the two playback flags.
 */
package com.belroria.app.activity.chatclass.bean;

import java.util.List;

public class MyNewBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One course message; type is "text", "voice", "video" or "picture" and content holds the text
     * or the media url.
     */
    public static class DataBean {

        private String id;
        private String course_id;
        private String type;
        private String content;
        /**
         * Seconds since the epoch, as a decimal string.
         */
        private String addtime;
        private String userid;
        private String name;
        private String avatar;
        /**
         * Voice length as a decimal string, and the same length as display text.
         */
        private String duration;
        private String duration_txt;
        /**
         * An int, unlike most fields here, and changeable through setIs_read after parsing.
         */
        private int is_read;
        /**
         * Local only: whether this voice item is playing, and whether it should start by itself.
         */
        private boolean state;
        private boolean play_self;
        /**
         * A separate name and avatar from the message's own name and avatar fields.
         */
        private HostBean host;
        /**
         * Holds a thumb address and a second value, both strings.
         */
        private InfoBean info;

        public String getId() {
            return id;
        }

        public String getCourse_id() {
            return course_id;
        }

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        /**
         * Content and avatar are the only server fields with setters, so they can be replaced
         * after parsing.
         */
        public void setContent(String content) {
            this.content = content;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getUserid() {
            return userid;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getDuration() {
            return duration;
        }

        public String getDuration_txt() {
            return duration_txt;
        }

        public int getIs_read() {
            return is_read;
        }

        public void setIs_read(int is_read) {
            this.is_read = is_read;
        }

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        public boolean isPlay_self() {
            return play_self;
        }

        public void setPlay_self(boolean play_self) {
            this.play_self = play_self;
        }

        public HostBean getHost() {
            return host;
        }

        public InfoBean getInfo() {
            return info;
        }

        public static class HostBean {

            private String name;
            private String avatar;

            public String getName() {
                return name;
            }

            public String getAvatar() {
                return avatar;
            }
        }

        public static class InfoBean {

            private String thumb;
            private String second;

            public String getThumb() {
                return thumb;
            }

            public String getSecond() {
                return second;
            }
        }
    }
}
