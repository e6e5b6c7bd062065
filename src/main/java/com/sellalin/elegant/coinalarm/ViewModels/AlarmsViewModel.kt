/*
 * Holds the state for loading, saving and deleting one alarm, keeping a local SQLite row in step
 * with the server. loadAlarm reads a row into currentAlarm. sendAlarmToServer creates or updates
 * the alarm remotely and, when the server returns a result, hands the alarm to saveAlarm with the
 * server's id for the local write. deleteAlarmOnServer removes the alarm remotely first and
 * removes the local row only after the server returns a result. Each outcome is published as text
 * in saveAlarmResponse or deleteAlarmResponse for observers.
 */
package com.sellalin.elegant.coinalarm.ViewModels

import android.content.Context
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sellalin.elegant.coinalarm.AlarmsData.AlarmsDataProviderSQLite
import com.sellalin.elegant.coinalarm.Application
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable
import com.sellalin.elegant.coinalarm.R
import com.sellalin.elegant.coinalarm.api.models.AlertResponseDto

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import retrofit2.awaitResponse

class AlarmsViewModel(private val databaseController: DatabaseController) : ViewModel() {
    private val TAG = "AlarmsViewModel"
    /**
     * Stays null until loadAlarm's coroutine finishes, and is exposed read-only through
     * currentAlarm.
     */
    private val _currentAlarm = MutableStateFlow<AlarmTable?>(null)
    val currentAlarm: StateFlow<AlarmTable?> = _currentAlarm.asStateFlow()


    /**
     * Both hold null until a request finishes, then "success" or an error message; as StateFlows
     * they emit nothing when the same text is set twice in a row.
     */
    val saveAlarmResponse = MutableStateFlow<String?>(null)
    val deleteAlarmResponse = MutableStateFlow<String?>(null)

    private val alarmsDataProviderSQLite = AlarmsDataProviderSQLite(DatabaseController.getDatabase())

    fun loadAlarm(alarmId: Int) {
        viewModelScope.launch {
            val alarm = alarmsDataProviderSQLite.getAlarm(alarmId)
            _currentAlarm.value = alarm
        }
    }

    /**
     * An id above zero means the row exists and is updated; otherwise the alarm takes
     * insertedAlertId as its id before the insert. For example, a new alarm with id -1 for which
     * the server returned data "42" is stored locally with id 42.
     */
    fun saveAlarm(alarm: AlarmTable, insertedAlertId: Int) {
        viewModelScope.launch {
            if (alarm.id > 0) {
                alarmsDataProviderSQLite.updateAlarmData(alarm)
            } else {
                Log.d(TAG, "------------> saveAlarm (insert) insertedAlertId = $insertedAlertId")
                alarm.setId(insertedAlertId)
                alarmsDataProviderSQLite.insertAlarm(alarm)
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread and returns the provider's result.
     */
    fun deleteAlarm(alarm: AlarmTable): Boolean {
        return alarmsDataProviderSQLite.deleteAlarm(alarm.id)
    }

    /**
     * A failed HTTP status or an empty body is published as an error, like a server error.
     */
    fun sendAlarmToServer(alarmTable: AlarmTable) = viewModelScope.launch {
        Log.d(TAG, "----------> sendAlarmToServer() alarmTable.id " + alarmTable.id)
        val requestBody = AlertResponseDto(alarmTable)
        try {
            // An id of -1 means the alarm is not yet known to the server
            val response = if (alarmTable.id == -1) {
                Application.getRestService().createNotification2(requestBody).awaitResponse()
            } else {
                Application.getRestService().updateNotificationByID(requestBody).awaitResponse()
            }
            if (response.isSuccessful) {
                response.body()?.let { myResponse ->
                    if (myResponse.result != null) {
                        // A result with null data yields -1, which saveAlarm then uses as the id
                        // of the inserted row.
                        val notificationId = myResponse.result.data?.toInt() ?: -1
                        saveAlarm(alarmTable, notificationId)
                        saveAlarmResponse.value = "success"
                    } else if (myResponse.error != null) {
                        saveAlarmResponse.value = myResponse.error?.message
                    } else {
                        saveAlarmResponse.value = "Unknown error"
                    }
                } ?: run { saveAlarmResponse.value = "Unknown error" }
            } else {
                // On an HTTP failure the status message is published, which can be empty.
                saveAlarmResponse.value = response.message()
            }
        } catch (e: Exception) {
            saveAlarmResponse.value = e.message
        }
    }

    /**
     * The context is only used to look up the localized message shown when the server delete
     * succeeds but the local delete fails. Unlike sendAlarmToServer, HTTP failures, empty bodies
     * and exceptions all publish "Unknown error".
     */
    fun deleteAlarmOnServer(alarmTable: AlarmTable, context: Context) = viewModelScope.launch {
        Log.d(TAG, "----------> deleteAlarm() alarmTable.id " + alarmTable.id)
        try {
            val response = Application.getRestService().deleteNotificationById(alarmTable.id).awaitResponse()

            if (response.isSuccessful) {
                response.body()?.let { myResponse ->
                    if (myResponse.result != null) {
                        // The local row is removed only after the server confirms, so a server
                        // failure leaves the alarm on the device.
                        val deleteResult = deleteAlarm(alarmTable)
                        if (deleteResult) {
                            deleteAlarmResponse.value = "success"
                        } else {
                            deleteAlarmResponse.value = ContextCompat.getString(context, R.string.err_alarm_file_delete)
                        }
                    } else if (myResponse.error != null) {
                        deleteAlarmResponse.value = myResponse.error?.message
                    } else {
                        deleteAlarmResponse.value = "Unknown error"
                    }
                } ?: run { deleteAlarmResponse.value = "Unknown error" }
            } else {
                deleteAlarmResponse.value = "Unknown error"
            }
        } catch (e: Exception) {
            deleteAlarmResponse.value = "Unknown error"
        }
    }

}
