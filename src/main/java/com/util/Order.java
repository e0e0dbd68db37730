/*
 * Carries an order record of six strings and one int between Android components as a Parcelable,
 * exposing the fields read-only through getters.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class Order implements Parcelable{
    private String orderid;/** 订单id */
    private String tradetime;/** 订单交易时间 */
    private String operand;/** 操作数据 */
    private String touuid;/** 接收终端id */
    private String behavior;/** 订单类型 */
    private String remark;/** 备注 */
    private int revokeorder;/** 是否可撤销 */

    public String getOrderid() {
        return orderid;
    }

    public String getTradetime() {
        return tradetime;
    }

    public String getOperand() {
        return operand;
    }

    public String getTouuid() {
        return touuid;
    }

    public String getBehavior() {
        return behavior;
    }

    public String getRemark() {
        return remark;
    }

    public int getRevokeorder() {
        return revokeorder;
    }


    /**
     * This is the only constructor, so an Order is created only by unparceling, by a subclass, or
     * from this package. It reads the fields in exactly the order writeToParcel writes them,
     * strings first and the int last, so both methods must change together.
     */
    protected Order(Parcel in) {
        orderid = in.readString();
        tradetime = in.readString();
        operand = in.readString();
        touuid = in.readString();
        behavior = in.readString();
        remark = in.readString();
        revokeorder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderid);
        dest.writeString(tradetime);
        dest.writeString(operand);
        dest.writeString(touuid);
        dest.writeString(behavior);
        dest.writeString(remark);
        dest.writeInt(revokeorder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds Orders from a Parcel through this static CREATOR field; newArray only
     * allocates the typed array.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
