package app.operation;

import android.content.ContentProviderOperation;

/**
 * Returns the type code of the operation as the framework reports it.
 */
public final class OperationTypes {
    public static int getOperationType(ContentProviderOperation operation) {
        // The hidden getType() is refused since Android R: its codes from the public checks,
        // a call being the one kind left.
        return operation.isInsert() ? ContentProviderOperation.TYPE_INSERT
                : operation.isUpdate() ? ContentProviderOperation.TYPE_UPDATE
                : operation.isDelete() ? ContentProviderOperation.TYPE_DELETE
                : operation.isAssertQuery() ? ContentProviderOperation.TYPE_ASSERT
                : ContentProviderOperation.TYPE_CALL;
    }
}
