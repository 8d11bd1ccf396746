/*
 * Runs an external command and returns its standard output as text, waiting at most a given time
 * for the first output. runShellCommand polls until output is ready or the process exits, then
 * reads every line. hasExited probes the process, and sneakyThrow rethrows I/O errors unchecked.
 */
package com.qihoo.pushsdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * des: 工具类
 */

public class ShellUtils {

    /**
     *  执行bash命令
     * @param command 指令
     * @param discardOutput 是否丢弃response
     * @param timeout 超时时间
     * @return 返回response
     */
    public static String runShellCommand(String command, boolean discardOutput, long timeout) {
        Process process = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            // Runtime.exec(String) splits the command on whitespace and starts it directly,
            // without a shell, so pipes and quoting are not interpreted.
            process = Runtime.getRuntime().exec(command);
            inputStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            long start = System.currentTimeMillis();
            final long interval = 1000;
            // Polls once per second, so the timeout is only checked between sleeps; for example,
            // timeout 2500 returns "timeout" at about 3000 ms. Only this wait is bounded: once
            // output is ready, readLine below blocks until the process closes its output.
            while (!reader.ready()) {
                if (hasExited(process)) {
                    break;
                }
                if (System.currentTimeMillis() - start > timeout) {
                    process.destroy();
                    return "timeout";
                }
                // A clock set back below start is also reported as "timeout".
                if (start > System.currentTimeMillis()) {
                    // 系统时间回拨
                    process.destroy();
                    return "timeout";
                }
                try {
                    Thread.sleep(interval);
                } catch (Exception e) {
                    if (LogUtils.isDebug()) {
                    }
                    if (e instanceof InterruptedException) {
                        // Restores the interrupt flag before giving up.
                        Thread.currentThread().interrupt();
                        process.destroy();
                        return "timeout";
                    }
                }
            }
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // With discardOutput the lines are still read to the end, but nothing is appended.
                if (!discardOutput) {
                    stringBuilder.append(line).append("\n");
                }
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            // The IOException propagates unchanged without being declared.
            throw sneakyThrow(e);
        } finally {
            FileUtils.closeQuietly(reader);
            FileUtils.closeQuietly(inputStream);
        }
    }

    private static boolean hasExited(Process process) {
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /**
     * 不声明受检异常直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site, and the erased cast is never
        // checked, so any Throwable escapes. The return type only lets callers write throw.
        throw (T) throwable;
    }
}
