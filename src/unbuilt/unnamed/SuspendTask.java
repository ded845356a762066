/*
 * Suspendable task whose behaviour is chosen by kind. Kind 0 yields the calling thread's
 * Choreographer. Kind 1 yields Unit. Kind 2 checks for root through a shell, lists running
 * processes and sends SIGTERM to those matching each name in HookScope.TARGETS. invoke builds a
 * fresh task of the same kind through create and runs its body once with Unit, so no state carries
 * over between calls. Kind 2 reports the targets split into killed and failed lists, or NO_ROOT
 * when the root check fails.
 */
package unnamed;

import android.view.Choreographer;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SuspendTask extends SuspendBlock implements TwoArgFunction {
    /**
     * Chooses the branch in invoke, create and invokeSuspend. Values other than 0 and 1 all take
     * the default branch.
     */
    public final byte kind;

    public SuspendTask(int arity, SuspendContinuation continuation, byte kind) {
        super(arity, continuation);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object firstArg, Object secondArg) {
        byte kind = this.kind;
        Object result = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                Contextual scope = (Contextual) firstArg;
                // Kind 0 and the default kind return whatever invokeSuspend produced.
                result = ((SuspendTask) create((SuspendContinuation) secondArg, scope)).invokeSuspend(result);
                break;
            }
            case 1: {
                FlowSink sink = (FlowSink) firstArg;
                ((SuspendTask) create((SuspendContinuation) secondArg, sink)).invokeSuspend(result);
                break;
            }
            default: {
                Contextual scope = (Contextual) firstArg;
                result = ((SuspendTask) create((SuspendContinuation) secondArg, scope)).invokeSuspend(result);
                break;
            }
        }
        return result;
    }

    @Override
    public final SuspendContinuation create(SuspendContinuation continuation, Object value) {
        SuspendTask task;
        switch (kind) {
            case 0:
                task = new SuspendTask(2, continuation, (byte) 0);
                break;
            case 1:
                task = new SuspendTask(2, continuation, (byte) 1);
                break;
            default:
                task = new SuspendTask(2, continuation, (byte) 2);
                break;
        }
        return task;
    }

    @Override
    public final Object invokeSuspend(Object previous) {
        Object instance;
        switch (kind) {
            case 0: {
                SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;
                // A failure carried in previous is rethrown before any work is done.
                Failures.throwOnFailure(previous);
                instance = Choreographer.getInstance();
                break;
            }
            case 1: {
                SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;
                Failures.throwOnFailure(previous);
                instance = Unit.INSTANCE;
                break;
            }
            default: {
                SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;
                Failures.throwOnFailure(previous);
                List targets = HookScope.TARGETS;
                targets.getClass();
                OppoReport idResult = ShellUtils.run("id");
                // Root means the id command exits with 0 and its output contains uid=0. Any other
                // outcome falls through to NO_ROOT.
                if (((Number) idResult.first).intValue() == 0 && StringUtils.contains((CharSequence) idResult.second, "uid=0", false)) {
                    Iterable lines = StringUtils.lines((CharSequence) ShellUtils.run("ps -A -o PID,NAME").second);
                    ArrayList processes = new ArrayList<>();
                    for (String line : (Iterable<String>) lines) {
                        line.getClass();
                        // Trim whitespace from both ends of the line.
                        int end = line.length() - 1;
                        int start = 0;
                        int trimmingEnd = 0;
                        while (start <= end) {
                            boolean whitespace = CharUtils.isWhitespace(line.charAt(trimmingEnd == 0 ? start : end));
                            if (trimmingEnd == 0) {
                                if (!whitespace) {
                                    trimmingEnd = 1;
                                    continue;
                                }
                                start++;
                                continue;
                            }
                            if (!whitespace) {
                                break;
                            }
                            end--;
                        }
                        end++;
                        String trimmed = line.subSequence(start, end).toString();
                        Pattern pattern = Pattern.compile("\\s+");
                        pattern.getClass();
                        trimmed.getClass();
                        Matcher matcher = pattern.matcher(trimmed);
                        List columns;
                        // A line without whitespace becomes a single column. If that column parses
                        // as a number, it yields a process with an empty name.
                        if (!matcher.find()) {
                            columns = Lists.listOf(trimmed.toString());
                        } else {
                            ArrayList parts = new ArrayList<>(10);
                            int partStart = 0;
                            do {
                                parts.add(trimmed.subSequence(partStart, matcher.start()).toString());
                                partStart = matcher.end();
                            } while (matcher.find());
                            parts.add(trimmed.subSequence(partStart, trimmed.length()).toString());
                            columns = parts;
                        }
                        String pidText = (String) CollectionUtils.getOrNull(0, columns);
                        Number pid;
                        OppoReport process;
                        // Lines whose first column is not an integer, such as the header row,
                        // yield no process and are skipped.
                        if (pidText != null && (pid = NumberUtils.toIntOrNull(pidText)) != null) {
                            Integer pidValue = pid.intValue();
                            // For example, columns "123" and "foo" give the pair (123, "foo").
                            Object name = 1 < columns.size() ? columns.get(1) : "";
                            process = new OppoReport(pidValue, name);
                        } else {
                            process = null;
                        }
                        if (process != null) {
                            processes.add(process);
                        }
                    }
                    ArrayList killed = new ArrayList<>();
                    ArrayList failed = new ArrayList<>();
                    for (String target : (List<String>) targets) {
                        ArrayList matching = new ArrayList<>();
                        int size = processes.size();
                        int i = 0;
                        while (i < size) {
                            Object process = processes.get(i);
                            i++;
                            String name = (String) ((OppoReport) process).second;
                            // A process matches a target t when its name is exactly t or starts
                            // with "t:", which also catches its sub-processes.
                            if (!Intrinsics.areEqual(name, target)) {
                                String prefix = target + ":";
                                name.getClass();
                                if (!name.startsWith(prefix)) {
                                    continue;
                                }
                            }
                            matching.add(process);
                        }
                        ArrayList pids = new ArrayList<>(CollectionSizes.sizeOrDefault(matching));
                        int matchCount = matching.size();
                        int j = 0;
                        while (j < matchCount) {
                            Object process = matching.get(j);
                            j++;
                            pids.add(Integer.valueOf(((Number) ((OppoReport) process).first).intValue()));
                        }
                        // With pids 12 and 34 the command is "kill -15 12 34". A target counts as
                        // killed only if it had matches and the command exited with 0; otherwise
                        // it is listed as failed.
                        if (!pids.isEmpty() && ((Number) ShellUtils.run("kill -15 "
                                .concat(CollectionUtils.joinToString(pids, " ", null, null, null, 62))).first).intValue() == 0) {
                            killed.add(target);
                            continue;
                        }
                        failed.add(target);
                    }
                    ProcessResult processResult = new ProcessResult();
                    instance = processResult;
                    processResult.killed = killed;
                    processResult.failed = failed;
                    // The fence orders the field writes before the result object leaves this
                    // method.
                    VarHandle.storeStoreFence();
                    break;
                }
                instance = RootProcessResult.NO_ROOT;
                break;
            }
        }
        return instance;
    }
}
