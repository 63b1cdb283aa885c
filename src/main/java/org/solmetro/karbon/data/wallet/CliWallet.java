/*
 * Runs a command-line wallet binary as child processes and wraps its local JSON-RPC interface in
 * the WalletManager Rx API. restoreWallet first closes any earlier session. When needed, it runs
 * the binary once to generate or restore the wallet file, then starts it for good in initWallet,
 * whose output lines are matched by text to set states and resolve the returned Single. Progress
 * lines feed syncBlocks, which compares heights, saves once on first sync and posts Loading or
 * InitializedWithInfo to the state relay that save and close also write. RPC methods need the
 * rpcClient that initWallet sets.
 */
package org.solmetro.karbon.data.wallet;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

import org.solmetro.karbon.data.managers.ResourceManager;
import org.solmetro.karbon.data.node.NodeConnectionException;
import org.solmetro.karbon.data.storage.LocalWalletStorage;
import org.solmetro.karbon.data.storage.WalletStorage;
import org.solmetro.karbon.data.wallet.files.LocalWalletRepository;
import org.solmetro.karbon.data.wallet.files.WalletFiles;
import org.solmetro.karbon.data.wallet.rpc.RpcClient;
import org.solmetro.karbon.data.wallet.rpc.model.AddressResponse;
import org.solmetro.karbon.data.wallet.rpc.model.BalanceResponse;
import org.solmetro.karbon.data.wallet.rpc.model.HeightResponse;
import org.solmetro.karbon.data.wallet.rpc.model.SeedResponse;
import org.solmetro.karbon.data.wallet.rpc.model.SeedRequest;
import org.solmetro.karbon.data.wallet.rpc.model.WalletMapper;
import org.solmetro.karbon.data.wallet.rpc.model.RpcRequest;
import org.solmetro.karbon.data.wallet.rpc.model.RpcResponse;
import org.solmetro.karbon.data.wallet.rpc.model.TransferRequest;
import org.solmetro.karbon.data.wallet.rpc.model.TransferResponse;
import org.solmetro.karbon.data.wallet.rpc.model.TransactionsResponse;
import org.solmetro.karbon.data.wallet.storage.WalletSaver;
import org.solmetro.karbon.model.Balance;
import org.solmetro.karbon.model.Destination;
import org.solmetro.karbon.model.Node;
import org.solmetro.karbon.model.Transaction;
import org.solmetro.karbon.model.WalletStatus;

public class CliWallet implements WalletManager {

    /**
     * Copy of the password given to restoreWallet, null until then; it is passed to each wallet
     * run and compared by checkPassword.
     */
    private char[] password = null;

    /**
     * Directory taken from walletFiles; every process gets its wallet file and wallet.log paths
     * under it.
     */
    private final String walletDir;

    private final WalletFiles walletFiles;

    private final WalletStorage walletStorage;

    /**
     * A behavior relay keeps the latest state and replays it to each new subscriber, which
     * latestStatus relies on; toSerialized makes accept calls from several threads deliver one at
     * a time.
     */
    private final Relay<WalletState> statusSubject = BehaviorRelay.<WalletState>create().toSerialized();

    /**
     * Set by initWallet from the wallet thread and read by the RPC calls, so it is volatile;
     * while it is null, every RPC method fails with WalletNotInitializedException.
     */
    private volatile RpcClient rpcClient;

    /**
     * The long-running RPC-mode process started by initWallet; close and initWallet's finally
     * block destroy it.
     */
    private Process walletProcess;

    private final ResourceManager resourceManager;

    private final BinaryPathProvider binaryPathProvider;

    /**
     * Time in milliseconds and height of the last successful getHeight call; volatile because it
     * is written on io threads and read in getCachedBlockHeight.
     */
    private volatile Pair<Long, Integer> cachedHeight = null;

    /**
     * Holds the sync subscriptions; close disposes them and replaces the container.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The file repository is rooted at the app's data directory, and walletDir is read back from
     * it.
     */
    public CliWallet(Context context, BinaryPathProvider binaryPathProvider) {
        this.walletStorage = new LocalWalletStorage(context);
        this.resourceManager = new ResourceManager(context.getResources());
        this.binaryPathProvider = binaryPathProvider;
        this.walletFiles = new LocalWalletRepository(context.getApplicationInfo().dataDir);
        walletDir = walletFiles.getDataDir();
        // Seeds the relay so latestStatus always finds a current value from the start.
        setState(WalletState.NotInitialized.INSTANCE);
    }

    private void setState(WalletState walletState) {
        Timber.d("set status: %s", walletState);
        // Every state change passes through here, and it may be called from any thread.
        this.statusSubject.accept(walletState);
    }

    @Override
    public Single<WalletStatus> restoreWallet(final Node node, final String name, char[] password, final String mnemonicSeed) {
        // Stores a copy, so later changes to the caller's array do not alter the password used for
        // the runs and for checkPassword.
        this.password = password.clone();
        // Steps run in order: close the old session with errors ignored, prepare the wallet
        // directory, restore wallet files, then check whether a file with this name exists; that
        // answer picks the branch below.
        return close().onErrorComplete().andThen(walletFiles.prepare()).andThen(walletFiles.restoreWallets()).andThen(walletFiles.hasWallet(name)).flatMap(new Function<Boolean, SingleSource<WalletStatus>>() {
            @Override
            public SingleSource<WalletStatus> apply(final Boolean exist) {
                return Single.create(new SingleOnSubscribe<WalletStatus>() {
                    @Override
                    public void subscribe(SingleEmitter<WalletStatus> emitter) throws Exception {
                        WalletStatus status;
                        // Example: no file and an empty seed runs generateWallet and reports
                        // CREATED; no file and a seed restores and reports RESTORED; an existing
                        // file skips both steps and the seed is ignored.
                        if (exist) {
                            status = WalletStatus.OPENED;
                        } else if (TextUtils.isEmpty(mnemonicSeed)) {
                            generateWallet(node, name, CliWallet.this.password, emitter);
                            status = WalletStatus.CREATED;
                        } else {
                            restoreFromSeed(node, name, CliWallet.this.password, mnemonicSeed, emitter);
                            status = WalletStatus.RESTORED;
                        }
                        // Skipped once generate or restore has emitted an error, which disposes
                        // the emitter.
                        if (!emitter.isDisposed()) {
                            initWallet(node, name, CliWallet.this.password, emitter, status);
                        }
                    }
                });
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Timber.e(throwable, "error on loading");
                // Any failure on the way, including errors emitted by generate, restore or
                // initWallet, leaves the relay in Empty.
                setState(WalletState.Empty.INSTANCE);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Completable save() {
        // Checked when save is called, not when the Completable is subscribed, so a save built
        // before initWallet fails even if it is subscribed later; the same holds for the other RPC
        // methods.
        if (rpcClient == null) {
            return Completable.error(new WalletNotInitializedException());
        }
        // The decision uses the state current at subscription time, read once through
        // latestStatus.
        return latestStatus().flatMapCompletable(new Function<WalletState, Completable>() {
            @Override
            public Completable apply(WalletState walletState) {
                // Empty means the wallet was closed or failed to load, so the RPC save is skipped
                // and the Completable simply completes.
                if (walletState == WalletState.Empty.INSTANCE) {
                    Timber.d("cant save as it is destroyed");
                    return Completable.complete();
                } else {
                    return Completable.fromAction(new Action() {
                        @Override
                        public void run() {
                            // Saving is posted before the RPC save starts, so observers see it for
                            // the whole call.
                            setState(WalletState.Saving.INSTANCE);
                        }
                    }).andThen(new WalletSaver(rpcClient.getRpcApi()).save()).doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Timber.e(throwable, "saving error");
                        }
                    }).onErrorComplete().doOnComplete(new Action() {
                        public void run() {
                            // Runs even when the RPC save failed, because onErrorComplete turned
                            // the error into completion; it fetches height and balance in the
                            // background and then replaces Saving with InitializedWithInfo.
                            setInitializedState();
                        }
                    });
                }
            }
        });
    }

    /**
     * first() with a default turns the endless relay into a Single of the current state; Empty is
     * used only if the relay completes without a value.
     */
    public Single<WalletState> latestStatus() {
        return observeState().doOnNext(new Consumer<WalletState>() {
            @Override
            public void accept(WalletState walletState) {
                Timber.d("onNext latestStatus %s", walletState);
            }
        }).first(WalletState.Empty.INSTANCE);
    }

    @Override
    public Completable close() {
        // Save runs first, while the process can still answer RPC; its errors are swallowed so the
        // cleanup below runs even when no client exists.
        return save().onErrorComplete().doOnComplete(new Action() {
            @Override
            public void run() {
                if (walletProcess != null) {
                    walletProcess.destroy();
                }
                // Disposing here also cancels the height and balance fetch that save just started,
                // unless it already finished, so it cannot post InitializedWithInfo after Empty.
                disposables.clear();
                // A fresh container receives the next session's subscriptions.
                disposables = new CompositeDisposable();
                Timber.d("close()");
                // rpcClient stays set after close, so it is this Empty state that makes a later
                // save skip the RPC call.
                setState(WalletState.Empty.INSTANCE);
            }
        });
    }

    @Override
    public Single<String> getAddress() {
        if (rpcClient == null) {
            return Single.error(new WalletNotInitializedException());
        }
        // Sends get_address and unwraps the result object before taking the address string.
        return rpcClient.getRpcApi().getAddress(new RpcRequest<>("get_address")).map(new Function<RpcResponse<AddressResponse>, AddressResponse>() {
            @Override
            public AddressResponse apply(RpcResponse<AddressResponse> response) {
                return response.getResult();
            }

        }).map(AddressResponse::getAddress);
    }

    /**
     * Asks the running wallet for its block height; getCachedBlockHeight wraps this call and
     * caches each success.
     */
    public Single<Integer> getHeight() {
        if (rpcClient == null) {
            return Single.error(new WalletNotInitializedException());
        }
        return rpcClient.getRpcApi().getHeight(new RpcRequest<>("get_height")).map(new Function<RpcResponse<HeightResponse>, HeightResponse>() {
            @Override
            public HeightResponse apply(RpcResponse<HeightResponse> response) {
                return response.getResult();
            }

        }).map(HeightResponse::getHeight);
    }

    @Override
    public Single<Balance> getBalance() {
        if (rpcClient == null) {
            return Single.error(new WalletNotInitializedException());
        }
        // The getbalance result is turned into the app's Balance model by ResourceManager through
        // BalanceMapper.
        return rpcClient.getRpcApi().getBalance(new RpcRequest<>("getbalance")).map(new Function<RpcResponse<BalanceResponse>, BalanceResponse>() {
            @Override
            public BalanceResponse apply(RpcResponse<BalanceResponse> response) {
                return response.getResult();
            }
        }).map(BalanceMapper.create(resourceManager));

    }

    @Override
    public Single<List<Transaction>> getTransactions() {
        if (rpcClient == null) {
            return Single.error(new WalletNotInitializedException());
        }
        // The two filters turn a missing result or transfer list into an empty Maybe, so the chain
        // emits an empty list rather than failing; otherwise each transfer is mapped with
        // WalletMapper.toTransaction, keeping its order.
        return rpcClient.getRpcApi()
                .getTransactions(new RpcRequest<>("get_transfers"))
                .filter(new Predicate<RpcResponse<TransactionsResponse>>() {
                    @Override
                    public boolean test(RpcResponse<TransactionsResponse> response) {
                        return response.getResult() != null;
                    }
                }).map(new Function<RpcResponse<TransactionsResponse>, TransactionsResponse>() {
                    @Override
                    public TransactionsResponse apply(RpcResponse<TransactionsResponse> response) {
                        return response.getResult();
                    }
                }).filter(new Predicate<TransactionsResponse>() {
                    @Override
                    public boolean test(TransactionsResponse transactions) {
                        return transactions.getTransfers() != null;
                    }
                }).map(new Function<TransactionsResponse, List<TransactionsResponse.TransactionInfo>>() {
                    @Override
                    public List<TransactionsResponse.TransactionInfo> apply(TransactionsResponse transactions) {
                        return transactions.getTransfers();
                    }
                }).flatMapObservable(new Function<List<TransactionsResponse.TransactionInfo>, Observable<TransactionsResponse.TransactionInfo>>() {
                    @Override
                    public Observable<TransactionsResponse.TransactionInfo> apply(List<TransactionsResponse.TransactionInfo> transfers) {
                        return Observable.fromIterable(transfers);
                    }
                }).map(WalletMapper::toTransaction)
                .toList();
    }

    @Override
    public Single<String> getRecoveryPhrase() {
        if (rpcClient == null) {
            return Single.error(new WalletNotInitializedException());
        }
        // query_key is sent with a default SeedRequest, and the seed string in the reply is
        // returned as the recovery phrase.
        RpcRequest<SeedRequest> request = new RpcRequest<>("query_key", new SeedRequest());
        return rpcClient.getRpcApi().getSeed(request).map(new Function<RpcResponse<SeedResponse>, SeedResponse>() {
            @Override
            public SeedResponse apply(RpcResponse<SeedResponse> response) {
                return response.getResult();
            }
        }).map(SeedResponse::getSeed);
    }

    @Override
    public Single<String> transfer(List<Destination> destinations, String paymentId, int mixin) {
        if (rpcClient == null) {
            return Single.error(new WalletNotInitializedException());
        }
        TransferRequest transfer = new TransferRequest();
        // Every transfer uses this fixed fee and unlock time 0; only the destinations, payment id
        // and mixin come from the caller.
        transfer.setFee(100000000000L);
        transfer.setUnlockTime(0L);
        transfer.setDestinations(WalletMapper.toDestinations(destinations));
        transfer.setPaymentId(paymentId);
        transfer.setMixin(mixin);
        RpcRequest<TransferRequest> rpcRequest = new RpcRequest<>("transfer", transfer);

        return rpcClient.getRpcApi().transfer(rpcRequest).map(new Function<RpcResponse<TransferResponse>, TransferResponse>() {
            @Override
            public TransferResponse apply(RpcResponse<TransferResponse> response) {
                return response.getResult();
            }
        }).map(TransferResponse::getTxHash).doOnSuccess(new Consumer<String>() {
            @Override
            public void accept(String result) {
                // Storage is told only after the wallet returns a result, and a failed call skips
                // it.
                walletStorage.onTransferSent();
            }
        });
    }


    /**
     * Runs the binary once to create a new wallet file, reading its stdout until a known line
     * appears. On the success line it destroys the process and returns normally, so the caller
     * goes on to initWallet. On the failure line it emits an error, which disposes the emitter and
     * stops the caller. If the output ends with neither line, it also returns normally.
     */
    private void generateWallet(Node node, String walletName, char[] password, SingleEmitter<WalletStatus> emitter) throws IOException {
        Timber.d("createWallet: name:%s", walletName);
        Timber.d("createWallet: node: %s", node);
        checkBinaryExists();
        // Arguments are passed as an array without a shell, so each path, URL and the password
        // reach the binary as single arguments.
        Process process = Runtime.getRuntime().exec(new String[]{
                binaryPathProvider.getBinaryPath(),
                "--daemon-address",
                node.getUrl(),
                "--log-file",
                walletDir + File.separator + "wallet.log",
                "--log-level",
                "4",
                "--generate-new-wallet",
                walletDir + File.separator + walletName,
                "--password",
                String.valueOf(password)
        });
        BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

        String s;
        Timber.d("createWallet: command output:");
        // readLine blocks until the process writes a line or closes its output; null means the
        // stream has ended.
        while ((s = br.readLine()) != null) {
            Timber.d("%s \n", s);
            if (s.contains("Your wallet has been generated.")) {
                process.destroy();
                return;
            } else if (s.contains("Failed to initialize wallet")) {
                process.destroy();
                emitter.onError(new RuntimeException());
                return;
            }
        }
        br.close();
    }

    /**
     * Runs the binary once to rebuild the wallet file from the seed, matching stdout lines until
     * one decides the outcome; progress lines in between post Restoring states. IOException from
     * starting or reading the process is thrown out of the emitter's subscribe, where
     * Single.create routes it to onError.
     */
    private void restoreFromSeed(Node node, String walletName, char[] password, String seed, SingleEmitter<WalletStatus> emitter) throws IOException {
        Timber.d("restoreWallet: name:%s", walletName);
        Timber.d("restoreWallet: node: %s", node);
        checkBinaryExists();
        Process process = Runtime.getRuntime().exec(new String[]{
                binaryPathProvider.getBinaryPath(),
                "--daemon-address",
                node.getUrl(),
                "--log-file",
                walletDir + File.separator + "wallet.log",
                "--log-level",
                "4",
                "--restore-deterministic-wallet",
                "--wallet-file",
                walletDir + File.separator + walletName,
                "--password",
                String.valueOf(password),
                "--mnemonic-seed",
                seed
        });
        BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

        String s;
        // Block number from the first progress line, kept as the start point for every later
        // progress report in this run.
        int startHeight = -1;
        Timber.d("restoreWallet: command output:");
        while ((s = br.readLine()) != null) {
            Timber.d("%s \n", s);
            // Each matched line ends the run. Error lines emit a typed error only while the
            // emitter is live, and the two success lines return normally so the caller continues
            // to initWallet.
            if (s.contains("Electrum-style word list failed verification")) {
                process.destroy();
                if (!emitter.isDisposed()) {
                    emitter.onError(new InvalidRecoveryPhraseException());
                }
                return;
            } else if (s.contains("Wallet initialize failed: transaction parse error")) {
                process.destroy();
                if (!emitter.isDisposed()) {
                    emitter.onError(new NodeConnectionException(node));
                }
                return;
            } else if (s.contains("Wallet seems to be Ok. Restoration is not needed")) {
                // The existing wallet is kept as it is, and storage records that restoration was
                // skipped.
                walletStorage.onRestoreSkipped();
                process.destroy();
                return;
            } else if (s.contains("Your wallet has been generated.")) {
                process.destroy();
                return;
            } else if (s.contains("Error: wallet failed to connect to daemon")) {
                process.destroy();
                if (!emitter.isDisposed()) {
                    emitter.onError(new NodeConnectionException(node));
                }
                return;
            } else if (s.contains("Shortest chain")) {
                UpdateStatus updateStatus = parseShortestChain(s);
                if (startHeight == -1) {
                    startHeight = updateStatus.getCurrentBlock();
                }
                updateStatus = applyHeight(node, updateStatus, startHeight);
                setState(new WalletState.Restoring(updateStatus));
            }
        }
        br.close();
    }

    /**
     * Copies the parsed status with its current block, the node's last known block index as height
     * (-1 when the node has no info) and the start block. Example: the first line at block 100
     * with node info 500 gives start 100; a later line at 250 yields current 250, height 500,
     * start 100.
     */
    private UpdateStatus applyHeight(Node node, UpdateStatus updateStatus, int startHeight) {
        int networkHeight = node.getInfo() != null ? node.getInfo().getLastKnownBlockIndex() : -1;
        if (startHeight == -1) {
            startHeight = updateStatus.getCurrentBlock();
        }
        return updateStatus.copy(updateStatus.getCurrentBlock(), networkHeight, startHeight);
    }

    /**
     * Starts the binary in RPC mode with the wallet file and keeps reading its output on this
     * thread for the life of the process. The Single succeeds on the "Loaded ok" line, but the
     * loop keeps running afterward to turn progress lines into sync updates. It leaves only on a
     * matched error line, at the end of the output, or on an exception.
     */
    private void initWallet(Node node, String walletName, char[] password, SingleEmitter<WalletStatus> emitter, WalletStatus status) throws InterruptedException {
        Timber.d("initWallet: name:%s", walletName);
        Timber.d("initWallet: node: %s", node);

        checkBinaryExists();
        int startHeight = -1;
        BufferedReader br = null;
        // Credentials come from the config provider; the client address and port match the bind
        // flags passed to the binary below, so both must change together.
        String rpcPass = walletFiles.getConfigProvider().getRpcPassword();
        String rpcUser = walletFiles.getConfigProvider().getRpcUser();
        // Set before the process starts, so the RPC methods pass their null check from here on,
        // even while the wallet is still loading.
        rpcClient = new RpcClient("127.0.0.1:15000", rpcUser, rpcPass);
        try {
            // createConfig blocks until the provider returns one argument built from the password;
            // that argument is placed among the regular flags.
            String[] params = {
                    binaryPathProvider.getBinaryPath(),
                    "--daemon-address", node.getUrl(),
                    "--wallet-file", walletDir + File.separator + walletName,
                    "--log-file", walletDir + File.separator + "wallet.log",
                    "--log-level", "4",
                    walletFiles.getConfigProvider().createConfig(password).blockingGet(),
                    "--rpc-bind-ip=127.0.0.1",
                    "--rpc-bind-port=15000",
            };

            Timber.d("params: %s", Arrays.deepToString(params));

            // Kept in a field so close can destroy the process from another thread.
            walletProcess = Runtime.getRuntime().exec(params);

            br = new BufferedReader(new InputStreamReader(walletProcess.getInputStream()));


            String s;
            Timber.d("initWallet: command output:");
            // The loop ends when the process closes its output, for example after it exits or
            // close destroys it.
            while ((s = br.readLine()) != null) {
                Timber.d("%s \n", s);

                // The wallet program has read its config by now, so the plain-text password file is wiped.
                walletFiles.getConfigProvider().resetConfig().blockingAwait();

                // Each fatal line destroys the process, posts Empty and emits a typed error only
                // if the Single has not resolved yet.
                if (s.contains("Can't connect to daemon")) {
                    walletProcess.destroy();
                    Timber.w("initWallet(): Can't connect to daemon");
                    setState(WalletState.Empty.INSTANCE);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new NodeConnectionException(node));
                    }
                    return;
                } else if ((s.contains("Wallet initialize failed: can't load wallet file")
                        && s.contains("check password"))
                        || s.contains("Wallet password not set")
                        || s.contains("Wallet initialize failed: The password is wrong")) {
                    walletProcess.destroy();
                    Timber.w("initWallet(): Wallet initialize failed: can't load wallet file check password");
                    setState(WalletState.Empty.INSTANCE);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new InvalidWalletPasswordException(String.valueOf(password)));
                    }
                    return;
                } else if (s.contains("Loaded ok")) {
                    // No return here: the Single resolves, yet this thread stays in the loop to
                    // handle later progress lines.
                    walletStorage.onWalletLoaded(node);
                    setState(WalletState.Ready.INSTANCE);
                    emitter.onSuccess(status);
                } else if (s.contains("Shortest chain")) {
                    // As in restoreFromSeed, the first progress line fixes the start block, and
                    // every progress line starts an asynchronous sync check.
                    UpdateStatus updateStatus = parseShortestChain(s);
                    if (startHeight == -1) {
                        startHeight = updateStatus.getCurrentBlock();
                    }
                    updateStatus = applyHeight(node, updateStatus, startHeight);

                    syncBlocks(updateStatus);
                }
            }
            br.close();
            // Waits for the process to exit once its output has closed; the finally block destroys
            // it either way.
            walletProcess.waitFor();
        } catch (IOException e) {
            // Start or read errors post Empty; the error reaches the caller only while the Single
            // is pending, so after "Loaded ok" it is only logged.
            Timber.e(e, "initWallet: interrupted");
            setState(WalletState.Empty.INSTANCE);
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        } finally {
            // Runs on every exit path, including the returns inside the loop.
            if (walletProcess != null) {
                walletProcess.destroy();
            }
        }
    }

    // Reuses a height fetched less than a minute ago instead of asking the wallet again.
    private Single<Integer> getCachedBlockHeight() {
        // Each successful RPC refreshes the cache with the current time.
        Single<Integer> loadBlock = getHeight().doOnSuccess(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                cachedHeight = new Pair<>(System.currentTimeMillis(), integer);
            }
        });

        if (cachedHeight != null) {
            Long lastRequest = cachedHeight.first;
            Integer cached = cachedHeight.second;
            // Example: height 1200 cached at time t; a call at t+30 s returns 1200 without RPC,
            // while a call at t+61 s returns the RPC request built above.
            if (lastRequest != null && cached != null && System.currentTimeMillis() - lastRequest < 60000) {
                loadBlock = Single.just(cached)
                        .doOnSuccess(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) {
                                Timber.d("getBlockHeightWithCache: %d height from cache", integer);
                            }
                        });
            }
        }
        return loadBlock;
    }

    /**
     * Runs once per progress line. It combines the wallet height with the current state, saves
     * when the wallet has just reached sync, and then posts the new state.
     */
    private void syncBlocks(final UpdateStatus startStatus) {
        Disposable disposable = Single.zip(
                getCachedBlockHeight().map(new Function<Integer, UpdateStatus>() {
                    @Override
                    public UpdateStatus apply(Integer integer) {
                        // Keeps the parsed current block and start block but replaces the height
                        // with the one from getCachedBlockHeight.
                        return startStatus.copy(startStatus.getCurrentBlock(), integer, startStatus.getInitSyncBlock());
                    }
                }),
                latestStatus(),
                new BiFunction<UpdateStatus, WalletState, Pair<UpdateStatus, WalletState>>() {
                    @Override
                    public Pair<UpdateStatus, WalletState> apply(UpdateStatus updateStatus, WalletState status) {
                        return new Pair<>(updateStatus, status);
                    }
                }
        ).flatMap(new Function<Pair<UpdateStatus, WalletState>, SingleSource<UpdateStatus>>() {
            @Override
            public SingleSource<UpdateStatus> apply(final Pair<UpdateStatus, WalletState> pair) {
                UpdateStatus updateStatus = pair.first;

                if (updateStatus == null) {
                    return Single.error(new IllegalStateException("No update status"));
                }

                Single<UpdateStatus> statusSingle = Single.just(updateStatus);

                WalletState previousState = pair.second;

                WalletState.Loading previousLoading = previousState instanceof WalletState.Loading
                        ? (WalletState.Loading) previousState : null;

                // Ready and InitializedWithInfo count as synced, as does a Loading state whose
                // status was synced; any other state, such as Saving or Restoring, counts as not
                // synced.
                boolean synced = previousState instanceof WalletState.Ready

                        || previousState instanceof WalletState.InitializedWithInfo

                        || (previousLoading != null && previousLoading.getUpdateStatus().isSynced());

                // Save once when the wallet has just become synced.
                if (!synced && updateStatus.isSynced()) {
                    Timber.d("saving wallet for %s", updateStatus);
                    // Errors from the save are ignored so the status is still posted; save itself
                    // posts Saving and then InitializedWithInfo.
                    return save().onErrorComplete().andThen(statusSingle);
                } else {
                    return statusSingle;
                }
            }
        }).filter(new Predicate<UpdateStatus>() {
            @Override
            public boolean test(UpdateStatus update) {
                // Statuses without valid heights are dropped, so nothing is posted for that line.
                return update.getHasValidHeights();
            }
        }).doOnSuccess(new Consumer<UpdateStatus>() {
            @Override
            public void accept(UpdateStatus update) {
                Timber.d("getBlockAndUpdateState: posting %s", update);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<UpdateStatus>() {
                    @Override
                    public void accept(UpdateStatus update) {
                        // A synced update posts InitializedWithInfo with fresh height and balance;
                        // otherwise Loading carries the update.
                        if (update.isSynced()) {
                            setInitializedState();
                        } else {
                            setState(new WalletState.Loading(update));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Timber.e( throwable, "loading block error");
                    }
                }
        );
        // Tracked so close can cancel a check still in flight.
        disposables.add(disposable);
    }

    /**
     * Combines the height (possibly cached) with the balance and posts InitializedWithInfo once
     * both arrive. If either fails, the error is only logged and the state stays as it was, for
     * example Saving.
     */
    private void setInitializedState() {
        Disposable disposable = Single.zip(
                getCachedBlockHeight(),
                getBalance(),
                new BiFunction<Integer, Balance, Pair<Integer, Balance>>() {
                    @Override
                    public Pair<Integer, Balance> apply(Integer blockHeight, Balance balance) {
                        return new Pair<>(blockHeight, balance);
                    }
                }
        ).subscribeOn(Schedulers.io()).subscribe(new Consumer<Pair<Integer, Balance>>() {
            @Override
            public void accept(Pair<Integer, Balance> pair) {
                WalletState.InitializedWithInfo infoState =
                        new WalletState.InitializedWithInfo(pair.first, pair.second);
                Timber.d("setInitializedState: %s", infoState);
                setState(infoState);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Timber.e(throwable, "setInitializedState error");
            }
        });
        // Added to the container so close disposes it.
        this.disposables.add(disposable);
    }

    /**
     * The binary path comes from binaryPathProvider and must exist before any process is started.
     */
    private void checkBinaryExists() throws BinaryNotFoundException {
        File cliWallet = new File(binaryPathProvider.getBinaryPath());
        if (!cliWallet.exists()) {
            throw new BinaryNotFoundException(binaryPathProvider.getBinaryPath());
        }
    }

    @Override
    public WalletFiles getWalletFiles() {
        return walletFiles;
    }

    @Override
    public Observable<WalletState> observeState() {
        // Returns the relay itself, so each subscriber first gets the current state and then every
        // later change.
        return statusSubject;
    }

    // Takes the fourth word after "Shortest" in the wallet output as the current block.
    private UpdateStatus parseShortestChain(String output) {
        UpdateStatus updateStatus;
        // Callers pass only lines containing "Shortest chain", so indexOf finds a match; any text
        // before it is dropped.
        String result = output.substring(output.indexOf("Shortest"), output.length());
        String[] parts = result.split(" ");
        try {
            // Example: "Shortest x y 1234 z" splits into [Shortest, x, y, 1234, z], giving 1234;
            // doubled spaces add empty parts and shift the index.
            int num = Integer.parseInt(parts[3]);
            updateStatus = new UpdateStatus(num);
        } catch (Exception e) {
            // A missing or non-numeric word yields a status with block -1 instead of an error.
            updateStatus = new UpdateStatus(-1);
        }
        return updateStatus;
    }


    @Override
    public boolean checkPassword(char[] password) {
        // Compares contents rather than identity; until restoreWallet stores a password, only a
        // null argument matches.
        return Arrays.equals(password, this.password);
    }
}
