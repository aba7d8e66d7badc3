/*
 * Holds one current subscription that can be swapped atomically until it is unsubscribed, after
 * which it stays at Unsubscribed.INSTANCE.
 */
package rx.internal.subscriptions;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

public final class SequentialSubscription extends AtomicReference<Subscription> implements Subscription {
    /**
     * Retries the compare-and-set until it wins. The replaced subscription is not unsubscribed.
     * Once closed, an incoming one is unsubscribed and false is returned.
     */
    public boolean replace(Subscription subscription) {
        Subscription current;
        do {
            current = get();
            if (current == Unsubscribed.INSTANCE) {
                if (subscription != null) {
                    subscription.unsubscribe();
                }
                return false;
            }
        } while (!compareAndSet(current, subscription));
        return true;
    }

    @Override
    public void unsubscribe() {
        Subscription previous;
        if (get() == Unsubscribed.INSTANCE || (previous = getAndSet(Unsubscribed.INSTANCE)) == null || previous == Unsubscribed.INSTANCE) {
            return;
        }
        previous.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return get() == Unsubscribed.INSTANCE;
    }
}
