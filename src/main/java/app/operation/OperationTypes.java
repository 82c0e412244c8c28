package app.operation;

import android.content.ContentProviderOperation;

/**
 * Returns the type code of the operation as the framework reports it.
 */
public final class OperationTypes {
    public static int getOperationType(ContentProviderOperation operation) {
        return operation.getType();
    }
}
