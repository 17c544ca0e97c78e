package io.sentry.android.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import util.Helpers

/** Listens to the ambient temperature sensor and keeps the latest reading; e is set once closed. */
class TempSensorBreadcrumbsIntegration(context: Context) : SensorEventListener {
    private val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    @JvmField val f = Any()
    @JvmField var e = false
    @JvmField var degree: Float? = null
    @JvmField var accuracy: Int? = null

    fun i(options: SentryOptions) {
        val sensor = sensors.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) ?: return
        if (sensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
            options.logger.log(SentryLevel.DEBUG, "TempSensorBreadcrumbsIntegration installed.")
            Helpers.registerIntegration("TempSensorBreadcrumbs")
        }
    }

    fun close() = synchronized(f) {
        e = true
        sensors.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        degree = event.values[0]
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        this.accuracy = accuracy
    }
}
