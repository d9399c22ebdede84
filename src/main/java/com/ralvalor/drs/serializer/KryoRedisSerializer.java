/*
 * Converts values to and from bytes for Spring Data Redis using Kryo, one Kryo instance per
 * thread. Class information is written with each object, so reading does not need the target type.
 * A null value becomes an empty array, and null or empty bytes become null, so the two directions
 * match.
 */
package com.ralvalor.drs.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.ByteArrayOutputStream;

import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

public class KryoRedisSerializer<T> implements RedisSerializer<T> {
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    /**
     * Kryo instances are not thread-safe, so each thread gets its own.
     */
    private static final ThreadLocal<Kryo> kryos = ThreadLocal.withInitial(Kryo::new);
    private Class<T> clazz;

    public KryoRedisSerializer(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public byte[] serialize(T t) throws SerializationException {
        if (t == null) {
            return EMPTY_BYTE_ARRAY;
        }
        Kryo kryo = kryos.get();
        kryo.setReferences(false);
        // Registration runs on every call with the same class, repeating the same setup on the
        // shared per-thread instance.
        kryo.register(clazz);
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             Output output = new Output(baos)) {
            kryo.writeClassAndObject(output, t);
            // Output buffers its writes internally, so it must be flushed before the stream's
            // bytes are read.
            output.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            throw new SerializationException("Could not serialize object", e);
        }
    }

    @Override
    public T deserialize(byte[] bytes) throws SerializationException {
        if (bytes != null && bytes.length > 0) {
            Kryo kryo = kryos.get();
            kryo.setReferences(false);
            kryo.register(clazz);
            try (Input input = new Input(bytes)) {
                @SuppressWarnings("unchecked")
                T t = (T) kryo.readClassAndObject(input);
                input.close();
                return t;
            } catch (Exception e) {
                throw new SerializationException("Could not deserialize bytes", e);
            }
        }
        return null;
    }
}
