/*
 * Plain data holder for one order, with a getter and setter for each field and a toString that
 * lists every field. It computes and checks nothing itself. OrdersAdapter reads goods, count,
 * total, state and createTime from it to fill a row.
 */
package com.garvator.kaixue.Model.Orders;

import java.util.Date;

/**
 * One order; state 1 unpaid, 2 paid, 3 shipped, 4 received; payways 0 WeChat, 1 Alipay.
 */
public class OrdersBean {
    private String id;
    private String userid;
    private String goods;
    private Integer count;
    /**
     * Nothing here ties total to prices and count, so callers must set total themselves.
     */
    private double prices;
    private double total;
    /**
     * Boxed. OrdersAdapter uses it as an index into its label table, so it must be non-null and
     * between 0 and 4 when a row is shown.
     */
    private Integer state;
    private String address;
    /**
     * The Date is stored as given and is mutable, so this holder shares the instance with whoever
     * passed it in.
     */
    private Date createTime;
    /**
     * Boxed, so it stays null until it is set.
     */
    private Integer payways;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public double getPrices() {
        return prices;
    }

    public void setPrices(double prices) {
        this.prices = prices;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getPayways() {
        return payways;
    }

    public void setPayways(Integer payways) {
        this.payways = payways;
    }

    @Override
    public String toString() {
        // Concatenates the fields directly, so unset boxed or reference fields print as null.
        return "OrdersBean{id=" + id + ", userid=" + userid + ", goods=" + goods + ", count=" + count
                + ", prices=" + prices + ", total=" + total + ", state=" + state + ", address=" + address
                + ", createTime=" + createTime + ", payways=" + payways + "}";
    }
}
