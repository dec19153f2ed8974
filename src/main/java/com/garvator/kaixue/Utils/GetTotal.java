/*
 * Multiplies a count by a price, or adds two prices, using BigDecimal values built from their
 * string forms. For example, adding 0.1 and 0.2 gives 0.3 rather than 0.30000000000000004.
 */
package com.garvator.kaixue.Utils;

import java.math.BigDecimal;

public class GetTotal {
    public static Double getMulTotalDouble(Integer count, Double price) {
        BigDecimal bigCount = new BigDecimal(count.toString());
        BigDecimal bigPrice = new BigDecimal(price.toString());
        return bigCount.multiply(bigPrice).doubleValue();
    }
    public static Double getAddTotalDouble(Double old_price,Double now_price){
        BigDecimal bigOldPrice = new BigDecimal(old_price.toString());
        BigDecimal bigNowPrice = new BigDecimal(now_price.toString());
        return bigOldPrice.add(bigNowPrice).doubleValue();
    }


}
