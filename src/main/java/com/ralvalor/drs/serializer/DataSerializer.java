package com.ralvalor.drs.serializer;

/**
 * <pre>
 *     数据序列化器
 * </pre>
 */
public interface DataSerializer<T> {

    /**
     * <pre>
     *     序列化数据
     * </pre>
     *
     * @param data 需要序列化的对象
     * @return 序列化后的字节数组
     */
    byte[] serialize(T data) throws Exception;

    /**
     * <pre>
     *      反序列化数据
     * </pre>
     *
     * @param bytes 需要反序列化的数据
     * @return 反序列化后的对象
     */
    T deserialize(byte[] bytes) throws Exception;
}
