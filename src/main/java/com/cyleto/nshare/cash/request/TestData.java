/*
 * Builds fixed sample payloads for the four list requests that CashReqInstance.JsonRequestTest
 * serves. Each method fills two objects through setters, serializes each one to a JSON string with
 * Gson, and then serializes the list of those strings, so the result is a JSON array of strings
 * rather than of objects. A reader must parse the outer array and then parse each element again,
 * since every element is a quoted string holding escaped object text.
 */
package com.cyleto.nshare.cash.request;

import com.google.gson.Gson;
import com.cyleto.nshare.cash.model.OfferInfo;
import com.cyleto.nshare.cash.model.OfferRecord;
import com.cyleto.nshare.cash.model.OrderInfo;
import com.cyleto.nshare.cash.model.OrderRecord;
import com.cyleto.nshare.cash.model.RecordState;

import java.util.ArrayList;
import java.util.List;

public class TestData {

    public static String getOfferTestData() {
        // Holds already-serialized JSON text, not objects, which is what makes the output doubly
        // encoded.
        List<String> tmplist = new ArrayList<>();

        OfferInfo offerInfo1 = new OfferInfo();
        offerInfo1.setTaskid(1);
        offerInfo1.setTitle("ad");
        offerInfo1.setDesc("2a4a3a6c");
        offerInfo1.setPoint(100);
        offerInfo1.setGold(0);
        // Point reward with point 100 and gold 0; the second offer mirrors it as a gold reward of
        // 10 with point 0.
        offerInfo1.setRewardType(OfferInfo.REWARD_TYPE_POINT);
        offerInfo1.setThumbnail("http://img0.imgtn.bdimg.com/it/u=3710103736,733712610&fm=21&gp=0.jpg");
        offerInfo1.setActionType(1);
        offerInfo1.setOffer_link("http://www.baidu.com");

        tmplist.add(new Gson().toJson(offerInfo1, OfferInfo.class));

        OfferInfo offerInfo2 = new OfferInfo();
        offerInfo2.setTaskid(2);
        offerInfo2.setTitle("adad");
        offerInfo2.setDesc("2a4a3a6casdfasfd");
        offerInfo2.setPoint(0);
        offerInfo2.setGold(10);
        offerInfo2.setRewardType(OfferInfo.REWARD_TYPE_GOLD);
        offerInfo2.setThumbnail("http://i.imgur.com/DvpvklR.png");
        offerInfo2.setActionType(2);
        offerInfo2.setOffer_link("http://www.baidu.com");

        tmplist.add(new Gson().toJson(offerInfo2, OfferInfo.class));

        // Two elements in insertion order, taskid 1 then 2.
        return new Gson().toJson(tmplist);
    }

    public static String getOrderTestData() {
        List<String> tmplist = new ArrayList<>();

        OrderInfo orderInfo1 = new OrderInfo();
        // Ids here start at 0, unlike the offer taskids, which start at 1.
        orderInfo1.setOrderid(0);
        orderInfo1.setTitle("amazon");
        orderInfo1.setDesc("229a7357ae98");
        orderInfo1.setOrderType(1);
        orderInfo1.setCost(1000);

        tmplist.add(new Gson().toJson(orderInfo1, OrderInfo.class));

        OrderInfo orderInfo2 = new OrderInfo();
        orderInfo2.setOrderid(1);
        orderInfo2.setTitle("paypal");
        orderInfo2.setDesc("229a7357ae98");
        orderInfo2.setOrderType(2);
        orderInfo2.setCost(1000);

        tmplist.add(new Gson().toJson(orderInfo2, OrderInfo.class));

        return new Gson().toJson(tmplist);
    }

    public static String getEarningsTestData() {
        List<String> tmplist = new ArrayList<>();

        OfferRecord offerRecord1 = new OfferRecord();
        offerRecord1.setEarningsid(100);
        offerRecord1.setTitle("aaas");
        offerRecord1.setDesc("asdfasdfasdf");
        offerRecord1.setThumbnail("http://img0.imgtn.bdimg.com/it/u=3710103736,733712610&fm=21&gp=0.jpg");
        // Gson writes enums by constant name, so this field appears as the string "CHECK" in the
        // element text.
        offerRecord1.setState(RecordState.CHECK);

        tmplist.add(new Gson().toJson(offerRecord1, OfferRecord.class));

        OfferRecord offerRecord2 = new OfferRecord();
        offerRecord2.setEarningsid(101);
        offerRecord2.setTitle("afd");
        offerRecord2.setDesc("qeqewr");
        offerRecord2.setThumbnail("http://i.imgur.com/DvpvklR.png");
        offerRecord2.setState(RecordState.DONE);

        tmplist.add(new Gson().toJson(offerRecord2, OfferRecord.class));

        // Returns two earnings entries, ids 100 and 101, with states CHECK and DONE respectively.
        return new Gson().toJson(tmplist);
    }

    public static String getOrderRecordTestData() {
        List<String> tmplist = new ArrayList<>();

        OrderRecord orderRecord1 = new OrderRecord();
        orderRecord1.setOrderid(0);
        orderRecord1.setTitle("amazon");
        orderRecord1.setDesc("229a7357ae98");
        orderRecord1.setOrderType(1);
        // The two order records reuse the id, title, description and type values of
        // getOrderTestData's orders, with states CHECK then DONE.
        orderRecord1.setState(RecordState.CHECK);

        tmplist.add(new Gson().toJson(orderRecord1, OrderRecord.class));

        OrderRecord orderRecord2 = new OrderRecord();
        orderRecord2.setOrderid(1);
        orderRecord2.setTitle("paypal");
        orderRecord2.setDesc("229a7357ae98");
        orderRecord2.setOrderType(2);
        orderRecord2.setState(RecordState.DONE);

        tmplist.add(new Gson().toJson(orderRecord2, OrderRecord.class));

        return new Gson().toJson(tmplist);
    }
}
