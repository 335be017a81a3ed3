/*
 * Wraps one result as a status, optional data and optional message, with value-based equals,
 * hashCode and toString. ResourceFactory (exposed as Companion) and the static loading method
 * build the three states. Only an error resource requires a non-null message.
 */
package app.vpn;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Resource<T> {
	public static final ResourceFactory Companion = new ResourceFactory(null);
	private final T data;
	private final String message;
	private final Status status;

	public static final class ResourceFactory {
		private ResourceFactory() {
		}

		/**
		 * Bit 1 of the mask marks the data as omitted, which makes it null.
		 */
		public static Resource loading$default(ResourceFactory factory, Object obj, int i, Object obj2) {
			if ((i & 1) != 0) {
				obj = null;
			}
			return factory.loading(obj);
		}

		/**
		 * Bit 2 of the mask marks the data as omitted, so the message stays required.
		 */
		public static Resource error$default(ResourceFactory factory, String message, Object obj, int i, Object obj2) {
			if ((i & 2) != 0) {
				obj = null;
			}
			return factory.error(message, obj);
		}

		public final Resource loading(Object obj) {
			return new Resource(Status.LOADING, obj, (String) null);
		}

		public final Resource success(Object obj) {
			return new Resource(Status.SUCCESS, obj, (String) null);
		}

		/**
		 * Unlike loading and success, this rejects a null message.
		 */
		public final Resource error(String message, Object obj) {
			Intrinsics.checkNotNullParameter(message, "message");
			return new Resource(Status.ERROR, obj, message);
		}

		public /* synthetic */ ResourceFactory(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}

	/**
	 * The Kotlin call form of Companion.loading with the data omitted.
	 */
	public static <T> Resource<T> loading() {
		return new Resource<>(Status.LOADING, null, (String) null);
	}

	public Resource(Status status, T data, String message) {
		Intrinsics.checkNotNullParameter(status, "status");
		this.status = status;
		this.data = data;
		this.message = message;
	}

	public final T getData() {
		return this.data;
	}

	public final String getMessage() {
		return this.message;
	}

	public final Status getStatus() {
		return this.status;
	}

	/**
	 * Two resources are equal when status, data and message all match, with nulls comparing equal
	 * to nulls.
	 */
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Resource)) {
			return false;
		}
		Resource resource = (Resource) other;
		if (this.status != resource.status) {
			return false;
		}
		if (!Intrinsics.areEqual(this.data, resource.data)) {
			return false;
		}
		return Intrinsics.areEqual(this.message, resource.message);
	}

	public final int hashCode() {
		// Combines the three fields as (status*31 + data)*31 + message, with a null data or
		// message contributing 0.
		int iHashCode = this.status.hashCode() * 31;
		Object obj = this.data;
		int iHashCode2 = (iHashCode + (obj == null ? 0 : obj.hashCode())) * 31;
		String str = this.message;
		return iHashCode2 + (str != null ? str.hashCode() : 0);
	}

	public final String toString() {
		return "Resource(status=" + this.status + ", data=" + this.data + ", message=" + this.message + ")";
	}

	public enum Status {
		SUCCESS,
		ERROR,
		LOADING;

		/**
		 * Holds the entries list built from values().
		 */
		private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
	}
}
