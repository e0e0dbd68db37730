/*
 * Carries one cached device command: the imei, content, a millisecond timestamp, a type and an
 * optional method. getCutdown formats minute counts as short duration labels.
 */
package com.util;

import android.content.Context;

import java.io.Serializable;

public class CmdEntity implements Serializable{

    /**
     * In seconds; isExpire multiplies by 1000 to compare against millisecond ages.
     */
    public static final int CACHE_TIME = 2 * 60 * 60;//7200秒

    private String imei;
    private String content;
    private long time;
    private String type;
    private String method;

    public String getMethod() {
        return method;
    }

    public CmdEntity(String imei, String content, long time, String type, String method) {
        this.imei = imei;
        this.content = content;
        this.time = time;
        this.type = type;
        this.method = method;
    }

    /**
     * Leaves method null.
     */
    public CmdEntity(String imei, String content, long time, String type) {
        this.imei = imei;
        this.content = content;
        this.time = time;
        this.type = type;
    }

    @Override
    public String toString() {
        return "CmdEntity{" +
                "imei='" + imei + '\'' +
                "content='" + content + '\'' +
                ", time=" + time +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Formats whole minutes as hours plus leftover minutes in parentheses, with Chinese units when
     * the locale language is "zh". For example, 45 gives "(45min)", 120 gives "(2h)" and 135 gives
     * "(2h15min)". The variable second holds leftover minutes.
     */
    public String getCutdown(int minute, Context context){
        boolean ch= "zh".endsWith(context.getResources().getConfiguration().locale.getLanguage());
        String down;
        if(minute<60){
            down=ch? "("+minute+"分钟)" : "("+minute+"min)";
        }else {
            int second=minute%60;
            if(second==0){
                down=ch? "("+minute/60+"小时)" : "("+minute/60+"h)";
            }else {
                down=ch? "("+minute/60+"小时"+second+"分钟)" : "("+minute/60+"h"+second+"min)";
            }
        }
        return down;
    }
    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public String getImei() {
        return imei;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    /**
     * Age is now minus time in milliseconds. Returns true while the age is at most 7200000 ms (two
     * hours) and false after, so a time in the future also returns true.
     */
    public boolean isExpire(){
        long outdate=System.currentTimeMillis()-time;
        return outdate<=CmdEntity.CACHE_TIME*1000;
    }
}
