// Stand-in for the platform (kd.bos): loggers over java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return new Log() {
            public void info(String message) {
                // Info messages are logged at FINE, which default java.util.logging settings don't
                // print.
                logger.fine(message);
            }

            public void error(String message) {
                logger.severe(message);
            }

            public void error(String message, Throwable e) {
                logger.log(Level.SEVERE, message, e);
            }
        };
    }
}
