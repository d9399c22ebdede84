/*
 * Stand-in for the face identification client library (com.ralvalor.detectFace.*), written from
 * its callers in this project; it talks to the stand-in server in stubs/. A plain client: the
 * matching itself is done by the server.
 */
package com.ralvalor.detectFace.utils;

/** Settings shared by every FaceIdentify of the process. */
public final class Content {

    /** How many candidates a 1:N search asks for (text, as configured); default 10. */
    public static volatile String nCandidateNum = "10";

    private Content() {
    }
}
