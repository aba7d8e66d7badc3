/*
 * Checks RxJava's SequentialSubscription. replace swaps in a new subscription without
 * unsubscribing the old one, and unsubscribe ends only the current one. After that, any
 * subscription passed to replace is unsubscribed at once and replace returns false.
 */
package rx.internal.subscriptions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class SequentialSubscriptionTest {
    @Test
    public void replaceKeepsOldAndUnsubscribeEndsCurrent() {
        SequentialSubscription sequential = new SequentialSubscription();
        Subscription first = Subscriptions.empty();
        Subscription second = Subscriptions.empty();
        assertTrue(sequential.replace(first));
        assertTrue(sequential.replace(second));
        assertFalse(first.isUnsubscribed());

        sequential.unsubscribe();
        assertTrue(second.isUnsubscribed());
        assertTrue(sequential.isUnsubscribed());

        Subscription late = Subscriptions.empty();
        assertFalse(sequential.replace(late));
        assertTrue(late.isUnsubscribed());
    }
}
