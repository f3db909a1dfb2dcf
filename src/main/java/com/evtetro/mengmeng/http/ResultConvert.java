/*
 * Turns the string data of a ResultVO into typed values: JSON objects or lists through Json, with
 * a list paired with the result's total count, or numbers by parsing.
 */
package com.evtetro.mengmeng.http;

import android.util.Pair;

import com.evtetro.mengmeng.util.Json;
import com.evtetro.mengmeng.vo.ResultVO;

import java.util.List;

public class ResultConvert {
    public static <T> T resultToObject(ResultVO resultVO, Class<T> clazz) {
        return Json.toObject(resultVO.getData(), clazz);
    }

    public static <T> Pair<List<T>, Integer> resultToList(ResultVO resultVO, Class<T> clazz) {
        List<T> list = Json.toListObject(resultVO.getData(), clazz);
        return new Pair<>(list, resultVO.getTotal());
    }

    /**
     * Long.parseLong throws NumberFormatException when the data is null or not a whole number,
     * such as "12a"; resultToInt does the same and also fails above Integer.MAX_VALUE.
     */
    public static Long resultToLong(ResultVO resultVO){
        return Long.parseLong(resultVO.getData());
    }

    public static Integer resultToInt(ResultVO resultVO) {
        return Integer.parseInt(resultVO.getData());
    }
}
