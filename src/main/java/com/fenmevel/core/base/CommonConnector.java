package com.fenmevel.core.base;

/**
 * 数据上报连接器，渠道通过反射创建的 SDKConnectorImpl 使用它上报事件。
 */
public interface CommonConnector {
    /**
     * @param type 上报类型（渠道类型或事件名）
     * @param data 上报内容（通常为 JSON 字符串）
     * @param id   渠道 id 或事件参数
     */
    void reportedData(String type, String data, String id);
}
