package com.oblazo.android.commons.utils;

import android.content.Context;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.models.LogLevel;

/**
 * Clase para mejorar los logs
 */
public class Log {

    /**
     * Levels rise with severity; a message is kept when the instance level is at or below the
     * method's level, so DEBUG keeps everything and ERROR keeps only e().
     */
    public static final int DEBUG = 1;
    public static final int ERROR = 4;
    public static final int INFO = 2;
    public static final int WARNING = 3;
    //Variable para los datos a mostrar en los logs
    private String log = "";
    //Variable para la etiqueta TAG
    private String tag;
    //Variable para mostrar o no los logs
    private int level = DEBUG;

    /**
     * Constructor para logs sin contexto, con nivel debug.
     *
     * @param tag: tag para identificar los logs
     */
    public Log(String tag) {
        // With no context there are no preferences to read, so the level stays DEBUG.
        this(tag, null);
    }

    /**
     * Constructor para logs que toma el nivel de log guardado en las preferencias.
     *
     * @param tag:     tag para identificar los logs
     * @param context: contexto de la función
     */
    public Log(String tag, Context context) {
        this.tag = tag;
        LogLevel logLevel = null;
        if (context != null) {
            logLevel = CorePreferenceUtils.getLogLevel(context);
        }
        int logLevelInt = DEBUG;
        if (logLevel != null) {
            logLevelInt = logLevel.getLevel();
        }
        // Truncates to 23 characters, the tag length limit enforced by android.util.Log on older
        // Android versions.
        if (this.tag.length() > 23) {
            this.tag = this.tag.substring(0, 23);
        }
        // Stored levels outside 1..4 are ignored and the default DEBUG is kept.
        if (logLevelInt >= DEBUG && logLevelInt <= ERROR) {
            this.level = logLevelInt;
        }
        // With a context, a stored INFO or WARNING is raised to WARNING, so INFO messages are
        // dropped; DEBUG and ERROR pass through unchanged.
        if (context != null && logLevelInt >= INFO && logLevelInt < ERROR) {
            this.level = WARNING;
        }
    }

    /**
     * Any int other than 2, 3 or 4 maps to DEBUG, including 0, negative or out-of-range values.
     */
    public static LogLevel getLogLevel(int level) {
        LogLevel logLevel = LogLevel.DEBUG;
        if (level == INFO) {
            logLevel = LogLevel.INFO;
        } else if (level == WARNING) {
            logLevel = LogLevel.WARNING;
        } else if (level == ERROR) {
            logLevel = LogLevel.ERROR;
        }
        return logLevel;
    }

    /**
     * Función para añadir un valor error a los logs.
     *
     * @param error: dato a añadir a los logs
     */
    public final Log e(ErrorModel error) {
        // Always true because ERROR is the highest level, so error text is kept at every level.
        if (level <= ERROR) {
            // Assumes error and its error code are non-null.
            log += error.getErrorCode() + " " + error.getErrorCode().getErrorId() + ": " + error.getErrorMessage();
            android.os.Process.myTid();
        }
        return this;
    }

    /**
     * Función para añadir un valor error a los logs.
     *
     * @param error: dato a añadir a los logs
     */
    public final Log e(String error) {
        if (level <= ERROR) {
            log += error;
            android.os.Process.myTid();
        }
        return this;
    }

    /**
     * Función para añadir un valor debug a los logs.
     *
     * @param message: dato a añadir a los logs
     */
    public final Log d(String message) {
        if (level <= DEBUG) {
            log += message;
            android.os.Process.myTid();
        }
        return this;
    }

    /**
     * Función para añadir un valor info a los logs.
     *
     * @param message: dato a añadir a los logs
     */
    public final Log i(String message) {
        if (level <= INFO) {
            log += message;
            android.os.Process.myTid();
        }
        return this;
    }

    /**
     * Función para añadir un valor warning a los logs.
     *
     * @param message: dato a añadir a los logs
     */
    public final Log w(String message) {
        if (level <= WARNING) {
            log += message;
            android.os.Process.myTid();
        }
        return this;
    }

    /**
     * Función para mostrar los logs por pantalla.
     */
    public final void writeLog() {
        // Everything is printed with android.util.Log.d whatever level the pieces were added at;
        // the buffer is cleared even when nothing was written.
        if (log.length() > 0) {
            android.util.Log.d(tag, log);
        }
        log = "";
    }

}
