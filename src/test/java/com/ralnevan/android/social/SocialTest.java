package com.ralnevan.android.social;

import static org.junit.Assert.assertEquals;

import com.ralnevan.android.Error;
import com.ralnevan.android.HostTest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;

import org.junit.Before;

/** Base of the social API tests: logged in as alice; each call answers through a recording delegate. */
public abstract class SocialTest extends HostTest {

    /** A delegate of any callback interface: keeps the callback's name and arguments. */
    public static final class Answer implements InvocationHandler {
        public volatile String method;
        public Object[] args = new Object[0];

        public <T> T as(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : "Answer";
            }
            args = a == null ? new Object[0] : a;
            method = m.getName();
            return null;
        }

        @SuppressWarnings("unchecked")
        public <T> T arg(int i) {
            assertEquals("onSuccess", method);
            return (T) args[i];
        }

        public void ok() {
            assertEquals("onSuccess", method);
        }

        public int code() {
            assertEquals("onError", method);
            return ((Error) args[0]).getCode();
        }
    }

    @Before
    public void loginAlice() {
        login("alice", "alice-pass");
    }

    /** Makes the call with a recording delegate of type and waits for its answer. */
    protected static <T> Answer call(Class<T> type, Consumer<T> call) {
        Answer a = new Answer();
        call.accept(a.as(type));
        await(() -> a.method != null);
        return a;
    }

    /** The error code of a call that is refused at once, before any request. */
    protected static <T> int refused(Class<T> type, Consumer<T> call) {
        Answer a = new Answer();
        call.accept(a.as(type));
        return a.code();
    }

    protected static PagingOption paging(int start, int count) {
        PagingOption p = new PagingOption();
        p.start = start;
        p.count = count;
        return p;
    }
}
