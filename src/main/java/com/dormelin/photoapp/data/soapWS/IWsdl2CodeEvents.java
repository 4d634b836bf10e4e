package com.dormelin.photoapp.data.soapWS;

/**
 * Callbacks of an {@link adb} call: Started and Ended run on the UI thread, Finished on the UI
 * thread after Ended (also with a null result), FinishedWithException on the worker thread instead
 * of Finished.
 */
public interface IWsdl2CodeEvents {

    void Wsdl2CodeStartedRequest();

    void Wsdl2CodeFinished(String methodName, Object Data);

    void Wsdl2CodeFinishedWithException(Exception ex);

    void Wsdl2CodeEndedRequest();
}
