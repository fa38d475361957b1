// Stand-in for Google Play services' ToStringHelper (hands on to basement's Objects), merged by R8
// with the games client's configuration.
package describe;

import android.app.Application;

import com.google.android.gms.common.internal.Objects;

import games.signin.KeyedValue;

public final class FieldDescriber {
    private Objects.ToStringHelper helper;
    public Application application;
    public KeyedValue value;

    public FieldDescriber(Object instance) {
        this.helper = Objects.toStringHelper(instance);
    }

    public FieldDescriber(int kind, Application application, KeyedValue value) {
        this.application = application;
        this.value = value;
    }

    public FieldDescriber add(String name, Object value) {
        helper.add(name, value);
        return this;
    }

    @Override
    public String toString() {
        return helper.toString();
    }
}
