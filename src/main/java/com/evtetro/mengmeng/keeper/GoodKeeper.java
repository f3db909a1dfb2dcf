/*
 * Keeps an in-memory set of sids, stored as map keys with a fixed marker value; init and
 * initBySids replace the set, and addGood and delGood edit it.
 */
package com.evtetro.mengmeng.keeper;

import com.evtetro.mengmeng.vo.GoodVO;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoodKeeper {
	
	/**
	 * ConcurrentHashMap allows no null keys or values, so a marker is stored and a null id throws.
	 */
	private static Map<Long,String> map = new ConcurrentHashMap<Long,String>();
	
	private static String val = "ok";
	
	public static void init(List<GoodVO> list){
		map.clear();
		// A null or empty list leaves the set empty.
		if(list!=null && !list.isEmpty()){
			for(GoodVO g : list){
				map.put(g.getPset().getSid(), val);
			}
		}
	}
	
	public static void initBySids(List<Long> list){
		map.clear();
		if(list!=null && !list.isEmpty()){
			for(Long g : list){
				map.put(g, val);
			}
		}
	}
	
	public static boolean hasGood(Long id){
		String value = map.get(id);
		return value!=null;
	}
	
	public static void addGood(Long id){
		map.put(id, val);
	}
	
	public static void delGood(Long id){
		map.remove(id);
	}
}
