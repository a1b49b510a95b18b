/*
 * Serves GET /idCard and returns JSON with status 1 and the card fields under result, or only
 * status 0 when any step of the read fails.
 */
package com.syrirex.service;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/idCard")
public class MainService {

    /**
     * This is built with the resource, so a reader search runs whenever JAX-RS creates a
     * MainService, which by default happens on each request.
     */
    IDCard idCard = new IDCard();

    @GET
    @Consumes("application/json")
    @Produces("application/json")
    public String readIdCard(){
        Map<String,Object> map = new HashMap<String,Object>();
        Map res = this.idCard.getInfo();
        if(res!=null){
            map.put("status",1);
            map.put("result",res);
            return JSON.toJSONString(map);
        }else{
            map.put("status",0);
            return JSON.toJSONString(map);
        }
    }
}
