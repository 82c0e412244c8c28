package app.operation;

import android.content.ContentProviderOperation;

/**
 * Returns the type code of the operation as the framework reports it.
 */
public final class OperationTypes {
    public static int getOperationType(ContentProviderOperation operation) {
        // The hidden getType() is refused since Android R: its codes from the public checks,
        // a call (5) being the one kind left.
        return operation.isInsert() ? 1 : operation.isUpdate() ? 2 : operation.isDelete() ? 3
                : operation.isAssertQuery() ? 4 : 5;
    }
}
