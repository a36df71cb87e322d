/*
 * Declares the operations a phone book synchronizer offers, and gives each method an explicit
 * Objective-C selector name through the j2objc ObjectiveCName annotation.
 */
package im.actor.core.providers;

import com.google.j2objc.annotations.ObjectiveCName;

public interface PhoneBookSynchronizer {

    @ObjectiveCName("start")
    void start();

    @ObjectiveCName("deleteAll")
    void deleteAll();

    @ObjectiveCName("isFirstTime")
    boolean isFirstTime();

    @ObjectiveCName("addOrUpdateBalonetContactWithUid:")
    void addOrUpdateBalonetContact ( int uid );

    @ObjectiveCName("deleteBalonetContactWithUid:")
    void deleteBalonetContact ( int uid );

}
