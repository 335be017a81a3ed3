/*
 * Feeds the server list: one row for each entry in the host activity's view-model server cache,
 * plus one footer row at the end. Binding reads each entry's guid and config, the delay info from
 * ServerConfigStore, the selected guid from the MAIN store and subscription JSON from the SUB
 * store. Tapping a row's name saves it as the selected server and redraws the old and new rows;
 * when reconnectOnSelect is set, it also restarts the VPN. Tapping the row's action area opens a
 * share menu whose choice goes to onShareOptionSelected. The stores and share labels load lazily
 * on first use.
 */
package app.quadafen;

import com.dorsavik.vpn.R;
import app.databinding.ContainerBinding;
import app.databinding.ItemImageBinding;
import app.databinding.ServerItemBinding;
import app.vpn.VpnController;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

import kotlin.text.StringsKt;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

import helpers.ToastHelper;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorsavik.vpn.dto.EConfigType;
import com.dorsavik.vpn.dto.ServerAffiliationInfo;
import com.dorsavik.vpn.dto.ServerConfig;
import com.dorsavik.vpn.dto.SubscriptionItem;
import com.dorsavik.vpn.dto.V2rayConfig;
import com.dorsavik.vpn.ui.MainActivity;
import com.dorsavik.vpn.util.AppUtil;
import com.dorsavik.vpn.util.ServerConfigStore;
import com.dorsavik.vpn.util.ServerShareHelper;
import com.tencent.mmkv.MMKV;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ServerListAdapter extends RecyclerView.Adapter {

    public static final Companion Companion = new Companion();

    private final MainActivity activity;
    /**
     * Each Lazy builds its value on the first getValue and reuses it afterwards, so the stores and
     * the share labels are opened only once per adapter.
     */
    private final Lazy mainStore;
    private final Lazy subStore;
    private final Lazy settingStore;
    private final Lazy optionNames;
    /**
     * When true, choosing a different server restarts the VPN. It stays false until
     * setReconnectOnSelect changes it.
     */
    private boolean reconnectOnSelect;
    /**
     * All view-model, resource and VPN calls go through this activity.
     */
    private MainActivity hostActivity;

    public static final class Companion {
        private Companion() {
        }
    }

    public ServerListAdapter(MainActivity mainActivity) {
        Intrinsics.checkNotNullParameter(mainActivity, "activity");
        this.activity = mainActivity;
        this.hostActivity = mainActivity;
        this.mainStore = LazyKt.lazy(MainStoreInit.INSTANCE);
        this.subStore = LazyKt.lazy(SubStoreInit.INSTANCE);
        this.settingStore = LazyKt.lazy(SettingStoreInit.INSTANCE);
        this.optionNames = LazyKt.lazy(new OptionNamesLoader());
    }

    /**
     * Non-static, so it can read hostActivity when the Lazy first runs; it returns the
     * shareMethods string array.
     */
    final class OptionNamesLoader extends Lambda implements Function0 {
        OptionNamesLoader() {
            super(0);
        }

        @Override
        public final String[] invoke() {
            return hostActivity.getResources().getStringArray(R.array.shareMethods);
        }
    }

    private final MMKV getMainStore() {
        return (MMKV) this.mainStore.getValue();
    }

    private final String[] getOptionNames() {
        Object value = this.optionNames.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
        return (String[]) value;
    }

    private final MMKV getSubStore() {
        return (MMKV) this.subStore.getValue();
    }

    /**
     * setItems needs an array, so the captured list, which may be shortened for CUSTOM rows, is
     * copied into a String array; the tapped index is passed on unchanged.
     */
    private final void showShareMenu(final ObjectRef shareOptions, final ServerConfig serverConfig, final String str, View view) {
        new AlertDialog.Builder(this.hostActivity).setItems((CharSequence[]) ((Collection) shareOptions.element).toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                onShareOptionSelected(serverConfig, str, dialogInterface, i);
            }
        }).show();
    }

    /**
     * Index 0 shows a QR code, index 1 exports to the clipboard and index 2 does a full copy. For
     * CUSTOM rows the menu lost its first label, so the index, a position in that shortened list,
     * is shifted by one first, so that each label keeps its action. Any exception is only printed.
     */
    private final void onShareOptionSelected(ServerConfig serverConfig, String str, DialogInterface dialogInterface, int i) {
        if (serverConfig.getConfigType() == EConfigType.CUSTOM) {
            i++;
        }
        try {
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        // An index above 2 matches no action and only shows a plain text toast.
                        ToastHelper.showToastText(this.hostActivity, "else");
                    } else {
                        copyToClipboard(str);
                    }
                } else if (ServerShareHelper.instance.copyServerLink(this.hostActivity, str) == 0) {
                    ToastHelper.showToast(this.hostActivity, R.string.toastSuccess);
                } else {
                    ToastHelper.showToast(this.hostActivity, R.string.toastFailure);
                }
            } else if (serverConfig.getConfigType() == EConfigType.CUSTOM) {
                copyToClipboard(str);
            } else {
                // QR path: createQrCode is given the guid, and its bitmap is shown in a plain
                // dialog built from the image binding.
                ItemImageBinding itemImageBindingInflate = ItemImageBinding.inflate(LayoutInflater.from(this.hostActivity));
                Intrinsics.checkNotNullExpressionValue(itemImageBindingInflate, "inflate(...)");
                itemImageBindingInflate.imageView.setImageBitmap(ServerShareHelper.instance.createQrCode(str));
                new AlertDialog.Builder(this.hostActivity).setView(itemImageBindingInflate.getRoot()).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when the tapped guid is already the stored selection, so tapping the same
     * row again neither redraws nor reconnects.
     */
    private final void selectServer(String str, View view) {
        MMKV mMKVMainStore = getMainStore();
        String strDecodeString = mMKVMainStore != null ? mMKVMainStore.decodeString("SELECTED_SERVER") : null;
        if (Intrinsics.areEqual(str, strDecodeString)) {
            return;
        }
        // The new guid is stored before the redraws, so the rebinds read it and move the
        // indicator.
        MMKV mmkvMainStore = getMainStore();
        if (mmkvMainStore != null) {
            mmkvMainStore.encode("SELECTED_SERVER", str);
        }
        // With no earlier selection (null or empty) only the new row is redrawn; otherwise the old
        // row is redrawn too, so its indicator turns off.
        if (!TextUtils.isEmpty(strDecodeString)) {
            Intrinsics.checkNotNull(strDecodeString);
            notifyItemChanged(this.hostActivity.getMainViewModel().indexOfGuid(strDecodeString));
        }
        notifyItemChanged(this.hostActivity.getMainViewModel().indexOfGuid(str));
        // Reconnect order: stop the VPN, call restartService, then start the VPN when a 500 ms
        // timer fires on an Rx scheduler thread rather than the main thread.
        if (this.reconnectOnSelect) {
            this.hostActivity.stopVpn();
            AppUtil.AppUtilsInstance.restartService(this.hostActivity);
            Observable.timer(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).subscribe(new Consumer() {
                @Override
                public final void accept(Object obj) {
                    VpnController.INSTANCE.startVpn(hostActivity);
                }
            });
        }
    }

    /**
     * exportFullToClipboard is given the guid; 0 means success and any other return shows the
     * failure toast.
     */
    private final void copyToClipboard(String str) {
        if (ServerShareHelper.instance.exportFullToClipboard(this.hostActivity, str) == 0) {
            ToastHelper.showToast(this.hostActivity, R.string.toastSuccess);
        } else {
            ToastHelper.showToast(this.hostActivity, R.string.toastFailure);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((BaseViewHolder) viewHolder, i);
    }
    /**
     * Only ItemViewHolder rows read the cache. Position i is always below the cache size for them,
     * because getItemViewType gives the last slot to the footer.
     */
    public void bindViewHolder(BaseViewHolder baseViewHolder, int i) {
        Intrinsics.checkNotNullParameter(baseViewHolder, "holder");
        if (baseViewHolder instanceof ItemViewHolder) {
            final String guid = this.hostActivity.getMainViewModel().getServerCache().get(i).getGuid();
            final ServerConfig config = this.hostActivity.getMainViewModel().getServerCache().get(i).getConfig();
            V2rayConfig.OutboundBean proxyOutbound = config.getProxyOutbound();
            final ServerAffiliationInfo serverAffiliationInfo = ServerConfigStore.instance.getAffiliationInfo(guid);
            ItemViewHolder itemViewHolder = (ItemViewHolder) baseViewHolder;
            itemViewHolder.getBinding().nameText.setText(config.getRemarks());
            // Recycled holders keep their old state, so the background, texts and colors are set
            // again on every bind.
            baseViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            String testDelayString = serverAffiliationInfo != null ? serverAffiliationInfo.getTestDelayString() : null;
            itemViewHolder.getBinding().delayText.setText(testDelayString != null ? testDelayString : "");
            // A negative delay marks a failed test. With no affiliation info the delay counts as 0
            // and the text is empty, so the normal color is used.
            if ((serverAffiliationInfo != null ? serverAffiliationInfo.getTestDelayMillis() : 0L) < 0) {
                itemViewHolder.getBinding().delayText.setTextColor(ContextCompat.getColor(this.hostActivity, R.color.delayFailed));
            } else {
                itemViewHolder.getBinding().delayText.setTextColor(ContextCompat.getColor(this.hostActivity, R.color.delayNormal));
            }
            MMKV mainStore = getMainStore();
            // The row is compared with the stored selection on every bind, so its indicator
            // follows the value that selectServer writes.
            if (!Intrinsics.areEqual(guid, mainStore != null ? mainStore.decodeString("SELECTED_SERVER") : null)) {
                itemViewHolder.getBinding().indicator.setBackgroundResource(R.color.unselectedIndicator);
            } else {
                itemViewHolder.getBinding().indicator.setBackgroundResource(R.color.selectedIndicator);
            }
            // Cleared first, so a recycled row doesn't keep another subscription's label when this
            // config has none.
            itemViewHolder.getBinding().subscriptionText.setText("");
            MMKV subStore = getSubStore();
            String strDecodeString = subStore != null ? subStore.decodeString(config.getSubscriptionId()) : null;
            // The SUB store holds a SubscriptionItem as JSON under the subscription ID; a missing
            // or blank value leaves the label empty.
            if (strDecodeString != null && !StringsKt.isBlank(strDecodeString)) {
                itemViewHolder.getBinding().subscriptionText.setText(((SubscriptionItem) new Gson().fromJson(strDecodeString, SubscriptionItem.class)).getRemarks());
            }
            // ObjectRef lets the switch below replace the list while the click listener still
            // captures the final one.
            final ObjectRef shareOptions = new ObjectRef();
            shareOptions.element = ArraysKt.asList(getOptionNames());
            switch (config.getConfigType()) {
                case CUSTOM:
                    itemViewHolder.getBinding().typeText.setText(this.hostActivity.getString(R.string.customConfig));
                    shareOptions.element = CollectionsKt.drop((List) shareOptions.element, 1);
                    break;
                case VLESS:
                    // VLESS keeps the enum name in its original case.
                    itemViewHolder.getBinding().typeText.setText(config.getConfigType().name());
                    break;
                default:
                    TextView textView = itemViewHolder.getBinding().typeText;
                    String lowerCase = config.getConfigType().name().toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    textView.setText(lowerCase);
                    break;
            }
            itemViewHolder.getBinding().ipText.setText(((proxyOutbound != null ? proxyOutbound.getServerAddress() : null) + " : " + (proxyOutbound != null ? proxyOutbound.getServerPort() : null)));
            // guid and config are captured at this bind, so each listener acts on the entry bound
            // now; the next bind of this holder sets new listeners.
            itemViewHolder.getBinding().actionRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    showShareMenu(shareOptions, config, guid, view);
                }
            });
            itemViewHolder.getBinding().nameRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    selectServer(guid, view);
                }
            });
        }
        // INVISIBLE: the footer keeps its space but shows nothing.
        if (baseViewHolder instanceof FooterViewHolder) {
            ((FooterViewHolder) baseViewHolder).getBinding().footerLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Type 1 builds a server row; any other type, which getItemViewType only gives as 2,
        // builds the footer.
        return i == 1 ? makeItemViewHolder(viewGroup) : makeFooterViewHolder(viewGroup);
    }

    private final BaseViewHolder makeItemViewHolder(ViewGroup viewGroup) {
        ServerItemBinding serverItemBindingInflate = ServerItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(serverItemBindingInflate, "inflate(...)");
        return new ItemViewHolder(serverItemBindingInflate);
    }

    private final BaseViewHolder makeFooterViewHolder(ViewGroup viewGroup) {
        ContainerBinding containerBindingInflate = ContainerBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(containerBindingInflate, "inflate(...)");
        return new FooterViewHolder(containerBindingInflate);
    }

    public final void setReconnectOnSelect(boolean z) {
        this.reconnectOnSelect = z;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer. For example, 3 cached servers give 4 items, with rows at
        // positions 0 to 2 and the footer at 3; an empty cache gives just the footer.
        return this.hostActivity.getMainViewModel().getServerCache().size() + 1;
    }

    @Override
    public int getItemViewType(int i) {
        // Only the position equal to the cache size, the last one, is the footer (2); every other
        // position is a server row (1).
        return i == this.hostActivity.getMainViewModel().getServerCache().size() ? 2 : 1;
    }

    /**
     * A common base lets onCreateViewHolder return either holder type and lets binding branch with
     * instanceof.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
        }
    }

    /**
     * Keeps the row binding so that bind can reach its views directly.
     */
    public static final class ItemViewHolder extends BaseViewHolder {

        private final ServerItemBinding binding;
        public ItemViewHolder(ServerItemBinding serverItemBinding) {
            super(serverItemBinding.getRoot());
            Intrinsics.checkNotNullExpressionValue(serverItemBinding.getRoot(), "getRoot(...)");
            Intrinsics.checkNotNullParameter(serverItemBinding, "itemMainBinding");
            this.binding = serverItemBinding;
        }

        public final ServerItemBinding getBinding() {
            return this.binding;
        }
    }

    /**
     * Keeps the container binding, which binding uses only to hide the footer layout.
     */
    public static final class FooterViewHolder extends BaseViewHolder {

        private final ContainerBinding binding;
        public FooterViewHolder(ContainerBinding containerBinding) {
            super(containerBinding.getRoot());
            Intrinsics.checkNotNullExpressionValue(containerBinding.getRoot(), "getRoot(...)");
            Intrinsics.checkNotNullParameter(containerBinding, "itemFooterBinding");
            this.binding = containerBinding;
        }

        public final ContainerBinding getBinding() {
            return this.binding;
        }
    }
}
