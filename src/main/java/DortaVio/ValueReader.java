/*
 * Declares conversions of any value to each supported type. Every method takes a default to use in
 * place of a converted result, and every method may throw. getObject also takes a target type code
 * and a scale.
 */
package DortaVio;

import java.math.BigDecimal;

public interface ValueReader {
   String getString(Object value, String defaultValue) throws Exception;

   long getLong(Object value, long defaultValue) throws Exception;

   int getInt(Object value, int defaultValue) throws Exception;

   short getShort(Object value, short defaultValue) throws Exception;

   byte getByte(Object value, byte defaultValue) throws Exception;

   boolean getBoolean(Object value, boolean defaultValue) throws Exception;

   double getDouble(Object value, double defaultValue) throws Exception;

   float getFloat(Object value, float defaultValue) throws Exception;

   BigDecimal getBigDecimal(Object value, BigDecimal defaultValue) throws Exception;

   LobValue getLob(Object value, LobValue defaultValue) throws Exception;

   /**
    * The default type is Object, so the caller is responsible for casting the result to the
    * requested target type.
    */
   Object getObject(Object value, int targetType, int scale, Object defaultValue) throws Exception;
}
