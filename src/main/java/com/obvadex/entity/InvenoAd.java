/*
 * Holds one ad as plain public fields with no behaviour: delivery and display values, an
 * InteractionObject for where a tap leads, an Adm for the creative content and a list of
 * EventTrack entries. The nested types are non-static inner classes, so each of their instances
 * belongs to an enclosing InvenoAd instance.
 */
package com.obvadex.entity;

import java.util.List;

public class InvenoAd {

    /****委托交付属性字段****/
    public String ad_id;//内部广告id
    public String interaction_type;//交互类型
    public int open_type;//唤端服务器发起端内外的标记
    /****呈现属性****/
    public int adspace_slot_seq;//广告请求位置
    public int expiration_time;//广告过期时间
    public int expiration_duration;//对广告有效区域驻留时间（ms）

    public InteractionObject interaction_object;
    public Adm adm;
    public String adm_type;//内容类型
    public List<EventTrack> event_track;

    public class InteractionObject {
        public String deep_link;
        public String package_name;
        public String url;
        public String msg;
        public String mail;
        public String phone;
    }

    public class Adm {
        public String source;//来源
        /**
         * Carries a single Imgs, while adm_native below carries a list of them.
         */
        public Native nativ;
        public String adm_source;//内容类型
        public Adm_native adm_native;
    }

    public class Native {
        public Title title;
        public Imgs imgs;
        public String desc;
        public String logo;
    }

    public class Imgs {
        public String url;
        public int width;
        public int height;
    }

    public class Title {
        public String text;
    }

    public class Adm_native {
        public String adtag;
        /**
         * Unlike Native.imgs, this holds several images, each with its own url, width and height.
         */
        public List<Imgs> imgs;
        public String description;
        public String ad_title;
        public String logo;
        public String ad_source_logo;
        public String ad_source_text;
        /**
         * The video fields are all strings, so a duration or size must be parsed before use as a
         * number.
         */
        public String video_duration;
        public String video_url;
        public String video_format;
        public String video_size;
    }

    public class EventTrack {
        public String event_type;
        public String notify_url;
    }
}
