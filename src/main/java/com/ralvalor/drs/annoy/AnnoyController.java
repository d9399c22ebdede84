/*
 * Exposes GET endpoints under /annoy for a liveness check and for clearing the agent's caches
 * through DrsCacheClearService, each answering true in the response body. No endpoint catches
 * exceptions, so a failing clear call propagates to Spring instead of producing false.
 */
package com.ralvalor.drs.annoy;

import com.ralvalor.drs.ppc.service.DrsCacheClearService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * DRS agent服务对外提供的管理方法。例如外部操作清理本地缓存等等。
 */
@Controller
@RequestMapping("/annoy")
public class AnnoyController {

    @Autowired
    private DrsCacheClearService drsCacheClearService;


    /**
     * @desc: ping一下当前服务，为了检测该服务是否存活，如果存活返回true。
     * @method: ping
     * @return: Boolean
     */
    @RequestMapping(value = "/ping.do", method = RequestMethod.GET)
    @ResponseBody
    public Boolean ping(){
        // Returns a constant true, because reaching this method is itself the liveness signal.
        return true;
    }


    /**
     * @desc: 删除DRS agent运行时本地缓存数据的接口，客户端可以通过调用该接口向DRS agent发起删除缓存的指令，
     * DRS agent接受到该指令后会进行清理缓存的动作，清理本地或者清理sod缓存。清理完之后返回true。
     * @method: clearLocalCache
     * @return: Boolean 是否清理成功。
     */
    @RequestMapping(value = "/clearCache.do", method = RequestMethod.GET)
    @ResponseBody
    public Boolean clearLocalCache(){
        // The local clear runs before the sod clear, and if it throws, the sod clear is skipped.
        drsCacheClearService.clearLocalCache();
        drsCacheClearService.clearLocalSodCache();
        return true;
    }


    /**
     * @desc: 清空DRS agent中接口调用失败的时候sod接口缓存信息的接口。清理完之后返回true。
     * @method: clearSodCache
     * @return: Boolean 是否清理成功。
     */
    @RequestMapping(value = "/clearSodCache.do", method = RequestMethod.GET)
    @ResponseBody
    public Boolean clearSodCache(){
        // Clears only the sod cache and leaves the local cache untouched.
        drsCacheClearService.clearLocalSodCache();
        return true;
    }

}
