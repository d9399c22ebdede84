/*
 * Maps GET /test.do to a single outbound GET through HttpClientOperate to a fixed URL, discarding
 * whatever it returns.
 */
package com.ralvalor.drs.ppc.controller;

import com.ralvalor.drs.httpClient.iface.HttpClientOperate;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class TestController {

    @Autowired
    private HttpClientOperate httpClientOperate;

    @RequestMapping(value = "/test.do", method = RequestMethod.GET)
    public void test(){
        try {
            httpClientOperate.doGet("http://203.0.113.10:8084/icms/view/index.html");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
