package com.ralvalor.drs.wsclient.xn;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry JAXB uses to build the request and response wrapper types of the service. Each method
 * only returns a new empty instance.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ralvalor.drs.wsclient.xn
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DetailResponse }
     * 
     */
    public DetailResponse createDetailResponse() {
        return new DetailResponse();
    }

    /**
     * Create an instance of {@link CountResponse }
     * 
     */
    public CountResponse createCountResponse() {
        return new CountResponse();
    }

    /**
     * Create an instance of {@link DoSearch }
     * 
     */
    public DoSearch createDoSearch() {
        return new DoSearch();
    }

    /**
     * Create an instance of {@link DoSearchResponse }
     * 
     */
    public DoSearchResponse createDoSearchResponse() {
        return new DoSearchResponse();
    }

    /**
     * Create an instance of {@link Count }
     * 
     */
    public Count createCount() {
        return new Count();
    }

    /**
     * Create an instance of {@link Detail }
     * 
     */
    public Detail createDetail() {
        return new Detail();
    }

}
