/*
 * Holds the two mutable static base URLs, a general one and a payment one.
 */
package com.garvator.kaixue.Utils;

/**
 * 接口地址封装类
 */
public class Path {
    public static String ip="https://d.service.example/";
    public static String payip="https://pay.service.example/dxbpay/";
}
