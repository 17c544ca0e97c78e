/*
 * Listens to the device's default ambient temperature sensor and stores the latest reading and
 * accuracy in fields. register logs and records the integration only when the listener is actually
 * registered; close sets closed under lock and unregisters the listener.
 */
package io.sentry.android.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import util.Helpers

/** Listens to the ambient temperature sensor and keeps the latest reading; closed is set once closed. */
class TempSensorBreadcrumbsIntegration(context: Context) : SensorEventListener {
    private val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    @JvmField val lock = Any()
    @JvmField var closed = false
    /**
     * Null until the first sensor event arrives.
     */
    @JvmField var degree: Float? = null
    @JvmField var accuracy: Int? = null

    fun register(options: SentryOptions) {
        // Without such a sensor the lookup returns null, so register does nothing and logs
        // nothing.
        val sensor = sensors.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) ?: return
        if (sensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
            options.logger.log(SentryLevel.DEBUG, "TempSensorBreadcrumbsIntegration installed.")
            Helpers.registerIntegration("TempSensorBreadcrumbs")
        }
    }

    fun close() = synchronized(lock) {
        closed = true
        sensors.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Keeps only the first value of the event; each reading overwrites the last, and it is
        // written without taking lock.
        degree = event.values[0]
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        this.accuracy = accuracy
    }
}
