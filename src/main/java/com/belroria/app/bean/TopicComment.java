/*
 * One comment with nested replies in childrenList. is_point starts at 1 when no value is set.
 */
package com.belroria.app.bean;

import java.util.List;

public class TopicComment {

    public long comment_id;
    public long parent_id;
    public String head_pic;
    public String username;
    public String content;
    public int is_point = 1;
    public long zan_num;
    public int service_rank;
    public List<TopicComment> childrenList;

}
