package amazon.android.config;

import android.content.SharedPreferences;

import java.util.Map;

///
/// A minimal interface providing CRUD methods for SharedPreferences.
///
/// Specifically disallows Editing methods from SharedPreferences, such as the "edit()" method that 
/// returns a "SharedPreferences.Editor".
///
public interface ConfigEditor {
    /**
     * Determines if there is an entry for the given key in the preference
     *
     * @param key The name of the preference to check
     * @return True if the preference exists, otherwise false
     */
    boolean contains(String key);

    ///
    /// Returns all preference entries.
    ///
    /// @return returns a map containing all the values stored.
    /// 
    Map<String, Object> getAll();

    ///
    /// Gets the boolean value stored from the preference using the provided name. If the preference cannot be found
    /// or prefs haven't been loaded yet, the passed defValue is returned instead.
    ///
    /// @param name     The looked up name of the preference
    /// @param defValue The default value if the preference cannot be found or doesn't exist
    /// @return         The value stored or defValue
    ///
    boolean getBooleanConfig(String name, boolean defValue);

    ///
    /// Sets a preference using the provided key.
    ///
    /// @param key      the key to associate this value with
    /// @param value    the value to be associated with this key
    ///
    void setBooleanConfig(String key, boolean value);

    ///
    /// Sets a preference using the provided key from the string representation of a boolean.
    ///
    /// @param key      the key to associate this value with
    /// @param value    the value to be associated with this key
    ///
    void setBooleanConfig(String key, String value);

    ///
    /// Gets the float value stored from the preference using the provided name. If the preference cannot be found
    /// or prefs haven't been loaded yet, the passed defValue is returned instead.
    ///
    /// @param name     The looked up name of the preference
    /// @param defValue The default value if the preference cannot be found or doesn't exist
    /// @return         The value stored or defValue
    ///
    float getFloatConfig(String name, float defValue);

    ///
    /// Sets a preference using the provided key.
    ///
    /// @param key      the key to associate this value with
    /// @param value    the value to be associated with this key
    ///
    void setFloatConfig(String key, float value);

    ///
    /// Attempts to set a preference using the provided key after first attempting to parse the floating point string
    /// passed in.
    ///
    /// @param key      the key to associate this value with
    /// @param value    the string representing the floating point value to be associated with this key
    ///
    void setFloatConfig(String key, String value);

    ///
    /// Gets the int value stored from the preference using the provided name. If the preference cannot be found
    /// or prefs haven't been loaded yet, the passed defValue is returned instead.
    ///
    /// @param name     The looked up name of the preference
    /// @param defValue The default value if the preference cannot be found or doesn't exist
    /// @return         The value stored or defValue
    ///
    int getIntConfig(String name, int defValue);

    ///
    /// Sets a preference using the provided key.
    ///
    /// @param key      the key to associate this value with
    /// @param value    the value to be associated with this key
    ///
    void setIntConfig(String key, int value);

    ///
    /// Attempts to set a preference using the provided key after first attempting to parse the integral string
    /// passed in.
    ///
    /// @param key      the key to associate this value with
    /// @param value    the string representing the integral value to be associated with this key
    ///
    void setIntConfig(String key, String value);

    ///
    /// Gets the long value stored from the preference using the provided name. If the preference cannot be found
    /// or prefs haven't been loaded yet, the passed defValue is returned instead.
    ///
    /// @param name     The looked up name of the preference
    /// @param defValue The default value if the preference cannot be found or doesn't exist
    /// @return         The value stored or defValue
    ///
    long getLongConfig(String name, long defValue);

    ///
    /// Sets a preference using the provided key.
    ///
    /// @param key      the key to associate this value with
    /// @param value    the value to be associated with this key
    ///
    void setLongConfig(String key, long value);

    ///
    /// Attempts to set a preference using the provided key after first attempting to parse the integral string
    /// passed in.
    ///
    /// @param key      the key to associate this value with
    /// @param value    the string representing the long integral value to be associated with this key
    ///
    void setLongConfig(String key, String value);

    ///
    /// Gets the String stored from the preference using the provided name. If the preference cannot be found
    /// or prefs haven't been loaded yet, the passed defValue is returned instead.
    ///
    /// @param name     The looked up name of the preference
    /// @param defValue The default value if the preference cannot be found or doesn't exist
    /// @return         The value stored or defValue
    ///
    String getStringConfig(String name, String defValue);

    ///
    /// Sets a preference using the provided key.
    ///
    /// @param key      the key to associate this value with
    /// @param value    the value to be associated with this key
    ///
    void setStringConfig(String key, String value);
    
    /**
     * Gets the underlying {@link SharedPreferences}.
     */
    SharedPreferences getSharedPreferences();

    /**
     * Removes the value stored for the given key.
     * 
     * @param key The config key
     */
    void remove(String key);
}
