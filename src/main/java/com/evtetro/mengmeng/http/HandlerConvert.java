/*
 * Adapters that turn the raw ResultHandler callback into the typed SingleCallBackHandler and
 * ListCallBackHandler callbacks that callers receive. Every adapter passes on the untouched
 * ResultVO together with a value taken from its data string. That value is a JSON-parsed object, a
 * parsed list with a total, the raw string, a parsed number or plain null. Parsing happens inside
 * onResult, when the result is delivered rather than when the adapter is built.
 */
package com.evtetro.mengmeng.http;

import android.util.Pair;

import com.evtetro.mengmeng.util.Json;
import com.evtetro.mengmeng.vo.ResultVO;

import java.util.Collections;
import java.util.List;

/**
 * 封装一些数据转换的接口方法。本来 callback interface 也可以放在这里，这里其实只有一个转换特性。
 * {@link SingleCallBackHandler} 和 {@link ListCallBackHandler}这2个回调结果转2个调用者用的东西。处理类的回调结果有 {@link ResultHandler}和 {@link #resultToObject(ResultVO, Class)} ，过渡到调用者即可使用对象
 *
 */
public class HandlerConvert {

    /**
     * 结果转单个对象控制器
     *
     * @param handler
     * @param objectClass
     * @param <T>
     * @return
     */
    public static <T> ResultHandler singleCallBackHandlerConvert(final SingleCallBackHandler<T> handler, final Class<T> objectClass) {
        return new ResultHandler() {
            @Override
            public void onResult(ResultVO result) {
                // A null data string gives the caller a null object instead of a parse attempt.
                handler.onResult(result, resultToObject(result, objectClass));
            }
        };
    }

    /**
     * 单个无数据控制器
     *
     * @param handler
     * @return
     */
    public static <T> ResultHandler singleCallBackHandlerConvert(final SingleCallBackHandler<T> handler) {
        return new ResultHandler() {
            @Override
            public void onResult(ResultVO result) {
                // Any data in the reply is ignored; the caller gets only the ResultVO.
                handler.onResult(result, null);
            }
        };
    }
    
    /**
     * 结果转String控制器
     *
     * @param handler
     * @return
     */
    public static ResultHandler singleCallBackHandlerStringConvert(final SingleCallBackHandler<String> handler) {
        return new ResultHandler() {
            @Override
            public void onResult(ResultVO result) {
                handler.onResult(result, result.getData());
            }
        };
    }
     
    /**
     * 结果转Integer控制器
     *
     * @param handler
     * @return
     */
    public static ResultHandler singleCallBackHandlerIntConvert(final SingleCallBackHandler<Integer> handler) {
        return new ResultHandler() {
            @Override
            public void onResult(ResultVO result) {
                // Non-numeric or null data gives null rather than an exception, because
                // resultToInt swallows NumberFormatException.
                handler.onResult(result, resultToInt(result));
            }
        };
    }
    
    /**
     * 列表控制器
     *
     * @param handler
     * @param objectClass
     * @param <T>
     * @return
     */
    public static <T> ResultHandler listCallBackHandlerConvert(final ListCallBackHandler<T> handler, final Class<T> objectClass) {
        return new ResultHandler() {
            @Override
            public void onResult(ResultVO result) {
                Pair<List<T>, Integer> pair = resultToList(result, objectClass);
                // The total is unboxed into an int here, and resultToList never leaves it null.
                handler.onListResult(result, pair.first, pair.second);
            }
        };
    }

    /**
     * 结果转单个对象
     *
     * @param result
     * @param objectClass
     * @param <T>
     * @return
     */
    private static <T> T resultToObject(ResultVO result, Class<T> objectClass) {
        return result.getData() == null ? null : Json.toObject(result.getData(), objectClass);
    }

    /**
     * 结果转VO列表
     *
     * @param result
     * @param objectClass
     * @param <T>
     * @return
     */
    private static <T> Pair<List<T>, Integer> resultToList(ResultVO result, Class<T> objectClass) {
        Pair<List<T>, Integer> pair = null;
        // Both null data and JSON that parses to null become an empty list, so callers never
        // receive a null list; a list from Collections.emptyList cannot be added to. For example,
        // data holding two objects with total 25 gives a list of two and a total of 25, while a
        // missing total gives 0.
        if (result.getData() == null) {
            pair = new Pair<List<T>, Integer>(Collections.<T>emptyList(), 0);
        } else {
            List<T> objectVOList = Json.toListObject(result.getData(), objectClass);
            if (objectVOList == null) {
                //json 内容为null
                objectVOList = Collections.emptyList();
            }
            pair = new Pair<List<T>, Integer>(objectVOList, result.getTotal() == null ? 0 : result.getTotal());
        }
        return pair;
    }

    /**
     * 结果转单个Long对象
     *
     * @param result
     * @return
     */
    public static Long resultToLong(ResultVO result) {
        Long resultLong = null;
        try {
            // Long.parseLong and Integer.parseInt throw NumberFormatException for null as well as
            // for text like "abc", so both cases return null, while "42" returns 42.
            resultLong = Long.parseLong(result.getData());
        } catch (NumberFormatException e) {
        }
        return resultLong;
    }
    
    /**
     * 结果转单个Integer对象
     *
     * @param result
     * @return
     */
    public static Integer resultToInt(ResultVO result) {
        Integer resultInt = null;
        // A value beyond the int range, such as 3000000000, also fails to parse and returns null.
        try {
            resultInt = Integer.parseInt(result.getData());
        } catch (NumberFormatException e) {
        }
        return resultInt;
    }
}
