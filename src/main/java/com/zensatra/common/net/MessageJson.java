/*
 * Mutable holder for a status code, a reason text and an untyped root payload; set overwrites all
 * three at once as the full constructor does, and the empty constructor leaves them at 0 and null.
 */
package com.zensatra.common.net;

public class MessageJson {

    public int status;

    public String reason;

    public Object root;

    public MessageJson(int status,String reason,Object root) {
        this.status = status;
        this.reason = reason;
        this.root = root;
    }

    public MessageJson(){}

    public void set(int status,String reason,Object root){
        this.status = status;
        this.reason = reason;
        this.root = root;
    }
}
