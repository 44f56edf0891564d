/*
 * Fetches the tenant property service from BeanUtils by a fixed implementation class name.
 */
package kd.bos.encrypt.api;

import kd.bos.util.BeanUtils;

public class FrameWorkServiceFactory {

    private static String frameString="kd.bos.framework.api.FrameWorkServiceImpl";

    public  static FrameWorkService getFrameWorkService(){
      return (FrameWorkService) BeanUtils.getBean(frameString);
    }

}
