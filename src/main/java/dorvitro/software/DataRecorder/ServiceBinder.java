/*
 * Hands bound clients the Main_service instance given at construction; it returns the object
 * itself, so it serves clients in the same process.
 */
package dorvitro.software.DataRecorder;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    final Main_service service;

    final Main_service getService() {
        return service;
    }

    public ServiceBinder(Main_service mainService) {
        super();
        this.service = mainService;
    }
}
