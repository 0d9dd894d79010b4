package com.dravorio.sdk.event;

import java.util.Map;

/**
 * Event interface
 */
public interface IEvent {

    /**
     * Track report for user
     *
     * @param mode  mode
     * @param event event name
     * @param properties properties
     */

    void traceEvent(@PZMold.PZMode int mode, String event, String properties);


    /**
     * Set user properties
     *
     * @param properties user properties
     */

    void setUserProperties(Map<String, Object> properties);

    /**
     * Get BI Launch attrs
     *
     * @return attrs
     */
    Map<String, Object> getBIAttrs();

    /**
     * Get KPI attrs
     *
     * @return attrs
     */
    String getKPIAttrs();


    /**
     *  Get MBI Properties
     *
     * @return properties
     */
    String getMBIProperties();


    /**
     * Set extended device attrs
     *
     * @param attrs device attrs
     */
    void setExtendDeviceAttrs(Map<String, Object> attrs);

    /**
     * Track tutorial completion
     */
    void traceCompleteTutorial();


    /**
     *  Get MBI session id
     *
     * @return session id
     */
    String getMBISessionId();


    /**
     *  Set session timeout
     *
     */
    void setSessionTimeoutDuration(long duration);
}
