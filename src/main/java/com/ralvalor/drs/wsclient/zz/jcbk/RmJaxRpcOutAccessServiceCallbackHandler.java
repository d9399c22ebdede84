package com.ralvalor.drs.wsclient.zz.jcbk;

/**
 * RmJaxRpcOutAccessServiceCallbackHandler Callback class, Users can extend this
 * class and implement their own receiveResult and receiveError methods.
 */
public abstract class RmJaxRpcOutAccessServiceCallbackHandler{



    /**
     * Subclasses override the receiveResult and receiveError methods for each operation. The
     * defaults do nothing, so any response or error that is not overridden is dropped. clientData
     * is set only by a constructor and is null with the no-argument one.
     */
    protected Object clientData;

    /**
     * User can pass in any object that needs to be accessed once the NonBlocking
     * Web service call is finished and appropriate method of this CallBack is called.
     * @param clientData Object mechanism by which the user can pass in user data
     * that will be avilable at the time this callback is called.
     */
    public RmJaxRpcOutAccessServiceCallbackHandler(Object clientData){
        this.clientData = clientData;
    }

    /**
     * Please use this constructor if you don't want to set any clientData
     */
    public RmJaxRpcOutAccessServiceCallbackHandler(){
        this.clientData = null;
    }

    /**
     * Get the client data
     */

     public Object getClientData() {
        // Returns the object given to the constructor, or null if the no-argument constructor was
        // used.
        return clientData;
     }

        
       /**
        * call back method for writeObjectOut method
        * override this method for handling normal response from writeObjectOut operation
        */
       public void receiveResultwriteObjectOut(
                RmJaxRpcOutAccessServiceStub.WriteObjectOutResponse result
                    ) {
           // please override this method
        }
       
        /**
         * Error handler
         * override this method for handling error response from writeObjectOut operation
         */
        public void receiveErrorwriteObjectOut(java.lang.Exception e) {
            // please override this method
        }
               
       /**
        * call back method for queryObjectOut method
        * override this method for handling normal response from queryObjectOut operation
        */
       public void receiveResultqueryObjectOut(
                RmJaxRpcOutAccessServiceStub.QueryObjectOutResponse result
                    ) {
           // please override this method
        }
       
        /**
         * Error handler
         * override this method for handling error response from queryObjectOut operation
         */
        public void receiveErrorqueryObjectOut(java.lang.Exception e) {
            // please override this method
        }
               



    
   }
