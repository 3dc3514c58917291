package com.amazon.pvtelemetryclientsdkjava.storage;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.amazon.pvtelemetryclientsdkjava.types.aloysius.AloysiusEvent;
import com.amazon.pvtelemetryclientsdkjava.util.ClassRegistryUtil;
import com.amazon.pvtelemetryclientsdkjava.util.MutableCollectionDeserializer;
import com.amazon.pvtelemetryclientsdkjava.util.MutableListDeserializer;
import com.amazon.pvtelemetryclientsdkjava.util.MutableMapDeserializer;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * File-based storage for events.
 *
 * Features:
 * - One file per batch
 * - Write to temp file, then rename
 * - Checksums and backups for recovery
 * - Automatic cleanup of orphaned files
 */
public class FileBasedOfflineStorage {

    // Retry constants for transient failures
    private static final int MAX_RETRY_ATTEMPTS = 3;
    private static final long RETRY_DELAY_MS = 100;
    /**
     * The age after which backup and processing files count as left over from a crash.
     */
    private static final long ORPHANED_FILE_TIMEOUT_MS = 600000; // 10 minutes

    // File name parts for the batch file life cycle
    private static final String CHECKSUM_EXTENSION = ".checksum";
    private static final String TEMP_PREFIX = "temp_";
    private static final String PENDING_PREFIX = "pending_";
    private static final String PROCESSING_PREFIX = "processing_";
    private static final String BACKUP_PREFIX = "backup_";

    private final String storageDir;
    private final ObjectMapper objectMapper;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Shared by regular and critical file names.
     */
    private final AtomicLong fileCounter = new AtomicLong(0);
    private static final String FILE_EXTENSION = ".json";

    /**
     * Create a new FileBasedOfflineStorage.
     *
     * @param dbLocation Base path for storage (will create directory with this name + "_events")
     */
    public FileBasedOfflineStorage(String dbLocation) {
        // Handle both .db and _events suffixes
        this.storageDir = createStorageDir(dbLocation);
        this.objectMapper = createConfiguredObjectMapper();

        // The directory must exist before cleanup lists it. Startup cleanup deletes temp files and
        // returns stale processing files to pending.
        initializeStorage();
        cleanupOrphanedFiles();

        System.out.println("[FileBasedOfflineStorage] Initialized with directory: " + storageDir);
    }

    private String createStorageDir(String dbLocation) {
        // "x.db" becomes "x_events", "x_events.db" and "x_events" stay "x_events", and "x" becomes
        // "x_events".
        if (dbLocation.endsWith(".db")) {
            dbLocation = dbLocation.substring(0, dbLocation.length() - 3);
        }
        if (dbLocation.endsWith("_events")) {
            return dbLocation;
        }
        return dbLocation + "_events";
    }

    private ObjectMapper createConfiguredObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();

        // Use our standardized ClassRegistryUtil for typesafe polymorphism
        ClassRegistryUtil.registerAllSubtypes(mapper);

        // Lenient serialization settings
        mapper.enable(DeserializationFeature.USE_JAVA_ARRAY_FOR_JSON_ARRAY);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // Null fields are omitted on write and keep their defaults when read back.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.configure(JsonGenerator.Feature.IGNORE_UNKNOWN, true);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

        // Disable FAIL_ON_INVALID_SUBTYPE
        mapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);

        // Enable polymorphic type handling
        mapper.activateDefaultTyping(
                ClassRegistryUtil.createTypeValidator(),
                ObjectMapper.DefaultTyping.NON_FINAL,
                JsonTypeInfo.As.PROPERTY
        );

        // Add custom deserializers for mutable collections
        SimpleModule customCollectionsModule = new SimpleModule();
        // This replaces the default deserializer for values declared as Object.
        customCollectionsModule.addDeserializer(Object.class, new MutableCollectionDeserializer());
        customCollectionsModule.addDeserializer(Map.class, new MutableMapDeserializer());
        customCollectionsModule.addDeserializer(List.class, new MutableListDeserializer());
        mapper.registerModule(customCollectionsModule);

        return mapper;
    }

    private void initializeStorage() {
        try {
            File dir = new File(storageDir);
            if (!dir.exists()) {
                boolean created = dir.mkdirs();
                if (!created) {
                    throw new RuntimeException("Failed to create storage directory: " + storageDir);
                }
            }
        } catch (Exception e) {
            // Any failure here aborts construction.
            throw new RuntimeException("Failed to initialize file-based storage", e);
        }
    }

    /**
     * Store events with retry logic for robustness.
     *
     * @param events List of events to store
     */
    public void storeEvents(List<PVEvent> events) {
        if (events == null || events.isEmpty()) {
            return;
        }

        // The write lock keeps writing, checksumming and renaming from interleaving with reads in
        // this instance. Other processes are held off only by the FileLock on the temp file.
        lock.writeLock().lock();
        try {
            storeEventsWithRetry(events, MAX_RETRY_ATTEMPTS);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Store critical events with maximum reliability.
     *
     * @param criticalEvents List of critical events to store with maximum reliability
     */
    public void storeCriticalEvents(List<PVEvent> criticalEvents) {
        if (criticalEvents == null || criticalEvents.isEmpty()) {
            return;
        }

        System.out.println("[FileBasedOfflineStorage] CRITICAL: Storing " + criticalEvents.size() + " critical events with maximum persistence");

        // The write lock is held through every fallback, including the retry sleeps.
        lock.writeLock().lock();
        try {
            // Generate unique identifier for this critical operation
            String criticalId = String.format("critical_%d_%d_%d",
                System.currentTimeMillis(),
                Thread.currentThread().getId(),
                fileCounter.incrementAndGet());

            String eventSignature = createEventSignature(criticalEvents);

            // Try the storage methods in order until one succeeds
            StorageResult result = attemptCriticalStorage(criticalEvents, criticalId, eventSignature);

            if (result.isSuccess()) {
                System.out.println("[FileBasedOfflineStorage] Critical events stored via: " + result.getMethod());
            } else {
                System.err.println("[FileBasedOfflineStorage] All critical storage methods failed");
            }

        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Attempt critical storage using primary, simplified and emergency methods in turn.
     */
    private StorageResult attemptCriticalStorage(List<PVEvent> criticalEvents, String criticalId, String eventSignature) {

        // Method 1: Primary storage with retries
        StorageResult result = tryPrimaryStorageWithRetries(criticalEvents, criticalId, eventSignature);
        if (result.isSuccess()) return result;

        // Method 2: Simplified storage fallback
        result = trySimplifiedStorageOnce(criticalEvents, criticalId, eventSignature);
        if (result.isSuccess()) return result;

        // Method 3: Emergency storage
        result = tryEmergencyStorageOnce(criticalEvents, criticalId, eventSignature);
        return result; // Return whatever we got (success or failure)
    }

    /**
     * Try primary storage with retry logic.
     */
    private StorageResult tryPrimaryStorageWithRetries(List<PVEvent> criticalEvents, String criticalId, String eventSignature) {
        // criticalId already begins with "critical_", so the name looks like
        // "critical_critical_<millis>_<thread>_<n>.json". It still matches the critical_ prefix
        // used for counting and recovery.
        String fileName = "critical_" + criticalId + FILE_EXTENSION;
        File finalFile = new File(storageDir, fileName);

        // Three attempts, with a 50 ms pause after each of the first two failures.
        for (int attempt = 0; attempt < 3; attempt++) {
            try {
                EventBatch batch = new EventBatch(criticalEvents, System.currentTimeMillis());

                // Write and sync; fall back to flush if sync fails
                try (FileOutputStream fos = new FileOutputStream(finalFile)) {
                    objectMapper.writeValue(fos, batch);
                    try {
                        fos.getFD().sync();
                        System.out.println("[FileBasedOfflineStorage] Critical event sync succeeded");
                    } catch (Exception e) {
                        fos.flush();
                        // An interrupt during this sleep is caught by the outer handler and counts
                        // as a failed attempt.
                        Thread.sleep(10); // Give OS time
                        System.out.println("[FileBasedOfflineStorage] Critical event using flush fallback");
                    }
                }

                // A zero-length file counts as failure. The loop then retries at once, because the
                // 50 ms pause runs only after an exception.
                if (finalFile.exists() && finalFile.length() > 0) {
                    return StorageResult.success("primary", fileName);
                }

            } catch (Exception e) {
                if (attempt < 2) { // Don't sleep on last attempt
                    try {
                        Thread.sleep(50); // Short delay between retries
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }
        }

        return StorageResult.failure("primary");
    }

    /**
     * Try simplified storage once.
     */
    private StorageResult trySimplifiedStorageOnce(List<PVEvent> criticalEvents, String criticalId, String eventSignature) {
        String fileName = "simple_" + criticalId + ".txt";
        File file = new File(storageDir, fileName);

        try {
            // Plain text header followed by one JSON event per line
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write("CRITICAL_EVENTS\n");
                writer.write("Timestamp: " + System.currentTimeMillis() + "\n");
                writer.write("Count: " + criticalEvents.size() + "\n\n");

                for (PVEvent event : criticalEvents) {
                    String eventJson = objectMapper.writeValueAsString(event);
                    writer.write(eventJson);
                    writer.write("\n");
                    writer.flush(); // Immediate flush for reliability
                }
            }

            if (file.exists() && file.length() > 0) {
                return StorageResult.success("simplified", fileName);
            }

        } catch (Exception e) {
            System.err.println("[FileBasedOfflineStorage] Simplified storage failed: " + e.getMessage());
        }

        return StorageResult.failure("simplified");
    }

    /**
     * Try emergency storage once (only basic event information is written).
     */
    private StorageResult tryEmergencyStorageOnce(List<PVEvent> criticalEvents, String criticalId, String eventSignature) {
        // Try the storage directory first, then the system temp directory
        List<File> emergencyDirs = new ArrayList<>();
        emergencyDirs.add(new File(storageDir));
        // Files written to java.io.tmpdir are never counted or recovered, because both of those
        // operations list only storageDir.
        emergencyDirs.add(new File(System.getProperty("java.io.tmpdir")));

        for (File dir : emergencyDirs) {
            File file = new File(dir, "emergency_" + criticalId + ".txt");

            try {
                try (FileWriter writer = new FileWriter(file)) {
                    writer.write("EMERGENCY_CRITICAL_DATA\n");
                    writer.write("Time: " + System.currentTimeMillis() + "\n");

                    for (PVEvent event : criticalEvents) {
                        writer.write(String.format("Event[%s]: %s, %d\n",
                            event.getClass().getSimpleName(),
                            event.getSchema(),
                            event.getTimestamp()));
                        writer.flush();
                    }
                }

                if (file.exists() && file.length() > 0) {
                    return StorageResult.success("emergency", file.getName());
                }

            } catch (Exception e) {
                System.err.println("[FileBasedOfflineStorage] Emergency storage failed in " + dir + ": " + e.getMessage());
            }
        }

        return StorageResult.failure("emergency");
    }

    /**
     * Get the count of critical event files stored in alternative storage.
     *
     * @return the number of critical event files stored
     */
    public int getCriticalEventCount() {
        lock.readLock().lock();
        try {
            File dir = new File(storageDir);
            int totalCount = 0;

            // Count all critical event types
            String[] criticalPrefixes = {"critical_", "simple_", "emergency_"};

            // This counts files, not events.
            for (String prefix : criticalPrefixes) {
                File[] files = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith(prefix);
                    }
                });

                if (files != null) {
                    totalCount += files.length;
                }
            }

            return totalCount;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Get the storage directory for manual inspection.
     *
     * @return the storage directory path
     */
    public File getStorageDir() {
        return new File(storageDir);
    }

    /**
     * Recover critical events from alternative storage (with deduplication).
     * Recovered files are deleted.
     *
     * @return List of recovered critical events
     */
    public List<PVEvent> recoverCriticalEvents() {
        List<PVEvent> recoveredEvents = new ArrayList<>();
        Set<String> seenSignatures = new HashSet<>();
        String[] criticalPrefixes = {"critical_", "simple_", "emergency_"};

        for (String prefix : criticalPrefixes) {
            File dir = new File(storageDir);
            // Prefix order decides which copy of a duplicate set is kept: critical_ first, then
            // simple_, then emergency_.
            File[] files = dir.listFiles((dir1, name) -> name.startsWith(prefix));

            if (files != null) {
                for (File file : files) {
                    try {
                        List<PVEvent> fileEvents = recoverEventsFromFile(file);
                        if (!fileEvents.isEmpty()) {
                            // Create a signature for deduplication
                            String signature = createEventSignature(fileEvents);

                            // Deduplication spans only the files read in this one call.
                            if (!seenSignatures.contains(signature)) {
                                recoveredEvents.addAll(fileEvents);
                                seenSignatures.add(signature);
                                System.out.println("[FileBasedOfflineStorage] Added " + fileEvents.size() + " unique events from " + file.getName());
                            } else {
                                System.out.println("[FileBasedOfflineStorage] Skipped duplicate events from " + file.getName());
                            }
                        }

                        // Delete after reading
                        file.delete();
                    } catch (Exception e) {
                        System.err.println("[FileBasedOfflineStorage] Failed to process " + file.getName());
                    }
                }
            }
        }

        return recoveredEvents;
    }

    /**
     * Recover events from a single file based on its type.
     * Emergency files yield no events.
     */
    private List<PVEvent> recoverEventsFromFile(File file) throws Exception {
        List<PVEvent> events = new ArrayList<>();
        String fileName = file.getName();

        if (fileName.startsWith("critical_")) {
            // Primary storage - JSON format
            EventBatch batch = objectMapper.readValue(file, EventBatch.class);
            if (batch.getEvents() != null) {
                events.addAll(batch.getEvents());
            }
        } else if (fileName.startsWith("simple_")) {
            // Simplified storage - plain text, extract JSON lines
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Header lines and the blank separator are skipped because only lines starting
                    // with '{' are parsed.
                    if (line.startsWith("{")) {
                        try {
                            PVEvent event = objectMapper.readValue(line, PVEvent.class);
                            events.add(event);
                        } catch (Exception e) {
                            // Skip invalid JSON lines
                        }
                    }
                }
            }
        }

        return events;
    }

    /**
     * Create a unique signature for a list of events for deduplication.
     */
    private String createEventSignature(List<PVEvent> events) {
        // The signature is order-sensitive and uses only schema, timestamp and reltime. Two events
        // give a string like "s_100_5|s_200_7|", and files with the same events in the same order
        // count as duplicates.
        StringBuilder signature = new StringBuilder();
        for (PVEvent event : events) {
            signature.append(event.getSchema()).append("_")
                     .append(event.getTimestamp()).append("_")
                     .append(event.getReltime()).append("|");
        }
        return signature.toString();
    }

    /**
     * Store events with retry logic and exponential backoff.
     */
    private void storeEventsWithRetry(List<PVEvent> events, int retriesLeft) {
        // The batch is dropped here. Only a log line records it, and no exception reaches the
        // caller.
        if (retriesLeft <= 0) {
            System.err.println("[FileBasedOfflineStorage] Failed to store events after all retry attempts");
            return; // Give up after max retries
        }

        // The per-instance counter keeps names distinct within one instance even for the same
        // millisecond and thread. Across instances, distinct names depend on the timestamp and
        // thread id.
        String baseFileName = String.format("%d_%d_%d",
            System.currentTimeMillis(),
            Thread.currentThread().getId(), // Add thread ID
            fileCounter.incrementAndGet());

        File tempFile = new File(storageDir, TEMP_PREFIX + baseFileName + FILE_EXTENSION);
        File finalFile = new File(storageDir, PENDING_PREFIX + baseFileName + FILE_EXTENSION);
        // The checksum keeps this pending_ name; only the data file is renamed later.
        File checksumFile = new File(storageDir, PENDING_PREFIX + baseFileName + CHECKSUM_EXTENSION);

        try {
            // Write the batch while holding a file lock
            EventBatch batch = new EventBatch(events, System.currentTimeMillis());
            writeFileWithLock(tempFile, batch);

            // Generate and write checksum
            String checksum = generateChecksum(tempFile);
            writeChecksum(checksumFile, checksum);

            // Rename after successful write
            if (!tempFile.renameTo(finalFile)) {
                throw new IOException("Failed to rename temp file to final file");
            }

            System.out.println("[FileBasedOfflineStorage] Stored " + events.size() + " events in file: " + finalFile.getName());

        } catch (Exception e) {
            // The attempt number runs 1, 2, 3 as retriesLeft goes 3, 2, 1.
            System.err.println("[FileBasedOfflineStorage] Failed to store events (attempt " + (MAX_RETRY_ATTEMPTS - retriesLeft + 1) + "): " + e.getMessage());

            // Clean up any partial files
            cleanupFiles(tempFile, finalFile, checksumFile);

            // Retry with exponential backoff
            if (retriesLeft > 1) {
                // Backoff doubles from RETRY_DELAY_MS per attempt: 100 ms after the first failure,
                // 200 ms after the second. With three attempts the 1 second cap is never reached.
                long delay = RETRY_DELAY_MS * (long) Math.pow(2, MAX_RETRY_ATTEMPTS - retriesLeft);
                try {
                    Thread.sleep(Math.min(delay, 1000)); // Cap at 1 second
                } catch (InterruptedException ie) {
                    // The interrupt flag is restored and no further attempts are made.
                    Thread.currentThread().interrupt();
                    return;
                }
                // Recursion depth is bounded by MAX_RETRY_ATTEMPTS.
                storeEventsWithRetry(events, retriesLeft - 1);
            }
        }
    }

    /**
     * Write file while holding a FileLock.
     */
    private void writeFileWithLock(File file, EventBatch batch) throws IOException {
        FileOutputStream fos = null;
        FileLock lock = null;

        try {
            // Opening the stream creates or truncates the temp file before the lock is taken.
            fos = new FileOutputStream(file);

            // Try to acquire lock with retries
            for (int retry = 0; retry < 10; retry++) {
                try {
                    // tryLock returns null when another process holds the lock, and that retries
                    // without delay. Only the same-JVM overlap case waits 10 ms. After 10 tries
                    // the IOException sends the whole store into the outer retry.
                    lock = fos.getChannel().tryLock();
                    if (lock != null) {
                        break;
                    }
                } catch (OverlappingFileLockException e) {
                    // Lock is held by another thread in the same JVM
                    try {
                        Thread.sleep(10); // Small retry delay
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        throw new IOException("Interrupted while waiting for file lock");
                    }
                }
            }

            if (lock == null) {
                throw new IOException("Could not acquire file lock after retries");
            }

            // Write event data
            objectMapper.writeValue(fos, batch);

            // Force data to disk
            try {
                // If sync fails, the data may still be only in the OS cache when the file is
                // renamed.
                fos.getFD().sync();
            } catch (Exception e) {
                // Ignore sync failures - the data has been written
            }

        } finally {
            // Always release lock and close - even if errors occur
            if (lock != null && lock.isValid()) {
                try {
                    lock.release();
                } catch (Exception e) {
                    // Log but don't throw - we still want to close the file
                    System.err.println("[FileBasedOfflineStorage] Debug: Lock release issue (normal): " + (e.getMessage() != null ? e.getMessage() : "Lock already released"));
                }
            }

            // Close the stream, logging failures
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    System.err.println("[FileBasedOfflineStorage] Failed to close file stream: " + e.getMessage());
                    // Don't throw - we've written the data, this is just cleanup
                }
            }
        }
    }

    /**
     * Generate MD5 checksum for file integrity verification.
     */
    private String generateChecksum(File file) throws IOException {
        MessageDigest md5;
        try {
            // Without MD5 the checksum is the decimal file length. Verification calls this same
            // method, so stored and current values stay comparable.
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            // If MD5 is not available, fall back to file size as checksum
            return String.valueOf(file.length());
        }

        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                md5.update(buffer, 0, bytesRead);
            }
        }

        byte[] digest = md5.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Each byte becomes two hex digits, so a 16-byte MD5 digest gives a 32-character
            // string.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Write checksum to file.
     */
    private void writeChecksum(File checksumFile, String checksum) throws IOException {
        try (FileWriter writer = new FileWriter(checksumFile)) {
            writer.write(checksum);
        }
    }

    /**
     * Verify file integrity using checksum.
     */
    private boolean verifyFileIntegrity(File dataFile, File checksumFile) {
        // A missing checksum file counts as a pass.
        if (!checksumFile.exists()) {
            return true; // No checksum file, skip verification
        }

        try {
            // Read stored checksum
            String storedChecksum;
            try (BufferedReader reader = new BufferedReader(new FileReader(checksumFile))) {
                // An empty checksum file yields null. The equals call below then throws, and the
                // catch reports the file as failing.
                storedChecksum = reader.readLine();
            }

            // Generate current checksum
            String currentChecksum = generateChecksum(dataFile);

            return storedChecksum.equals(currentChecksum);
        } catch (Exception e) {
            System.err.println("[FileBasedOfflineStorage] Failed to verify file integrity: " + e.getMessage());
            return false;
        }
    }

    /**
     * Get the next batch of events with atomic file operations and integrity checking.
     *
     * @param batchSize Maximum number of events to retrieve
     * @return List of events from oldest batch files, prioritizing critical events
     */
    public List<PVEvent> getNextBatch(int batchSize) {
        lock.writeLock().lock();
        try {
            List<PVEvent> events = new ArrayList<>();
            File dir = new File(storageDir);

            // CRITICAL PRIORITY: Always check and load critical events first
            List<PVEvent> criticalEvents = recoverCriticalEvents();
            if (!criticalEvents.isEmpty()) {
                // At most batchSize critical events are taken here; the rest are stored again as
                // critical events for a later batch.
                int taken = Math.min(criticalEvents.size(), batchSize);
                events.addAll(criticalEvents.subList(0, taken));
                if (taken < criticalEvents.size()) {
                    storeCriticalEvents(new ArrayList<>(criticalEvents.subList(taken, criticalEvents.size())));
                }

                // Keep the taken events in a processing file so they can be confirmed or requeued
                if (!events.isEmpty()) {
                    File criticalProcessingFile = new File(dir, String.format("%s%d_%d_%d%s",
                        PROCESSING_PREFIX,
                        System.currentTimeMillis(),
                        Thread.currentThread().getId(),
                        fileCounter.incrementAndGet(),
                        FILE_EXTENSION));
                    try {
                        writeFileWithLock(criticalProcessingFile, new EventBatch(new ArrayList<>(events), System.currentTimeMillis()));
                    } catch (IOException e) {
                        System.err.println("[FileBasedOfflineStorage] Failed to write critical processing file: " + e.getMessage());
                    }
                }

                // If we have critical events, return them first (they're high priority)
                if (events.size() >= batchSize) {
                    return events;
                }
            }

            // REGULAR PRIORITY: Get normal pending files
            File[] pendingFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(PENDING_PREFIX) && name.endsWith(FILE_EXTENSION);
                }
            });

            if (pendingFiles == null || pendingFiles.length == 0) {
                return events;
            }

            // Sort files by name (which includes timestamp) to get oldest first
            Arrays.sort(pendingFiles, Comparator.comparing(File::getName));

            // Process oldest pending file first
            for (File pendingFile : pendingFiles) {
                // The size limit is checked only between files, and a whole file is always read,
                // so the result can exceed batchSize. For example, batchSize 10 with two 8-event
                // files returns 16 events.
                if (events.size() >= batchSize) {
                    break;
                }

                if (processFileWithRecovery(pendingFile, events, dir)) {
                    System.out.println("[FileBasedOfflineStorage] Processed normal event file: " + pendingFile.getName());
                }
            }

            return events;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Get next batch with enhanced error handling for corrupted files.
     */
    private List<PVEvent> getNextBatchWithErrorHandling(int batchSize) {
        List<PVEvent> events = new ArrayList<>();
        File dir = new File(storageDir);

        File[] pendingFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(PENDING_PREFIX) && name.endsWith(FILE_EXTENSION);
            }
        });

        if (pendingFiles == null || pendingFiles.length == 0) {
            return events;
        }

        // Sort files by name (which includes timestamp) to get oldest first
        Arrays.sort(pendingFiles, Comparator.comparing(File::getName));

        // Process as many batches as needed to fill batchSize with error recovery
        for (File pendingFile : pendingFiles) {
            if (events.size() >= batchSize) {
                break;
            }

            processFileWithRecovery(pendingFile, events, dir);
        }

        return events;
    }

    /**
     * Process a single file with comprehensive error recovery.
     * Returns true if processing was successful, false otherwise.
     */
    private boolean processFileWithRecovery(File pendingFile, List<PVEvent> events, File dir) {
        // Atomic move to processing
        File processingFile = new File(dir, pendingFile.getName().replace(PENDING_PREFIX, PROCESSING_PREFIX));
        File backupFile = new File(dir, pendingFile.getName().replace(PENDING_PREFIX, BACKUP_PREFIX));

        try {
            // Create backup before processing
            if (!createFileBackup(pendingFile, backupFile)) {
                System.err.println("[FileBasedOfflineStorage] Failed to create backup for: " + pendingFile.getName());
                return false;
            }

            if (!pendingFile.renameTo(processingFile)) {
                System.err.println("[FileBasedOfflineStorage] Failed to move file to processing: " + pendingFile.getName());
                cleanupFiles(backupFile);
                return false;
            }

            // Check file integrity
            String checksumFileName = processingFile.getName().replace(FILE_EXTENSION, CHECKSUM_EXTENSION);
            File checksumFile = new File(dir, checksumFileName);
            if (!verifyFileIntegrity(processingFile, checksumFile)) {
                System.err.println("[FileBasedOfflineStorage] File integrity check failed: " + processingFile.getName());
                // File is corrupted - restore from backup and clean up
                restoreFromBackup(backupFile, pendingFile);
                cleanupFiles(processingFile, checksumFile);
                return false;
            }

            // Read and deserialize events
            EventBatch batch = objectMapper.readValue(processingFile, EventBatch.class);
            if (batch.getEvents() != null) {
                for (PVEvent event : batch.getEvents()) {
                    if (event != null) {
                        events.add(event);
                        System.out.println("[FileBasedOfflineStorage] Loaded event: " + event.getClass().getSimpleName() + " - " + event.getSchema());                    }
                }
            }

            // Success - clean up backup file
            cleanupFiles(backupFile);
            return true;

        } catch (Exception e) {
            System.err.println("[FileBasedOfflineStorage] Failed to process batch file: " + pendingFile.getName() + " - " + e.getMessage());
            // Restore from backup
            restoreFromBackup(backupFile, pendingFile);
            cleanupFiles(processingFile);
            return false;
        }
    }

    /**
     * Create backup of a file before processing.
     */
    private boolean createFileBackup(File source, File backup) {
        try (FileInputStream fis = new FileInputStream(source);
             FileOutputStream fos = new FileOutputStream(backup)) {

            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            fos.getFD().sync();
            return true;
        } catch (Exception e) {
            System.err.println("[FileBasedOfflineStorage] Failed to create backup: " + e.getMessage());
            return false;
        }
    }

    /**
     * Restore a file from its backup.
     */
    private void restoreFromBackup(File backup, File target) {
        if (backup.exists()) {
            if (backup.renameTo(target)) {
                System.out.println("[FileBasedOfflineStorage] Restored file from backup: " + target.getName());
            } else {
                System.err.println("[FileBasedOfflineStorage] Failed to restore from backup: " + backup.getName());
            }
        }
    }

    /**
     * Clean up multiple files.
     */
    private void cleanupFiles(File... files) {
        for (File file : files) {
            if (file != null && file.exists()) {
                if (!file.delete()) {
                    System.err.println("[FileBasedOfflineStorage] Failed to delete file: " + file.getName());
                }
            }
        }
    }

    /**
     * Confirm successful delivery and clean up files.
     *
     * @param events List of successfully delivered events
     */
    public void confirmBatchSuccess(List<PVEvent> events) {
        lock.writeLock().lock();
        try {
            // Find and delete the processing files that contain these events
            List<File> processingFiles = findProcessingFiles(events);
            for (File processingFile : processingFiles) {
                String checksumFileName = processingFile.getName().replace(FILE_EXTENSION, CHECKSUM_EXTENSION);
                File checksumFile = new File(storageDir, checksumFileName);
                cleanupFiles(processingFile, checksumFile);
                System.out.println("[FileBasedOfflineStorage] Deleted successful batch file: " + processingFile.getName());
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Confirm failed delivery and return files to pending state.
     *
     * @param events List of events that failed delivery
     */
    public void handleBatchFailure(List<PVEvent> events) {
        lock.writeLock().lock();
        try {
            // Find and return processing files back to pending state
            List<File> processingFiles = findProcessingFiles(events);
            File dir = new File(storageDir);

            for (File processingFile : processingFiles) {
                // Move back to pending
                File pendingFile = new File(dir, processingFile.getName().replace(PROCESSING_PREFIX, PENDING_PREFIX));
                if (processingFile.renameTo(pendingFile)) {
                    System.out.println("[FileBasedOfflineStorage] Moved file back to pending for retry: " + pendingFile.getName());
                } else {
                    System.err.println("[FileBasedOfflineStorage] Failed to move file back to pending: " + processingFile.getName());
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Find processing files that contain the given events.
     */
    private List<File> findProcessingFiles(List<PVEvent> events) {
        List<File> result = new ArrayList<>();
        File dir = new File(storageDir);

        File[] processingFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(PROCESSING_PREFIX) && name.endsWith(FILE_EXTENSION);
            }
        });

        if (processingFiles == null) {
            return result;
        }

        // Create a set of event signatures for quick lookup
        Set<String> eventSignatures = new HashSet<>();
        for (PVEvent event : events) {
            eventSignatures.add(createEventSignature(event));
        }

        // Check each processing file
        for (File file : processingFiles) {
            try {
                EventBatch batch = objectMapper.readValue(file, EventBatch.class);
                if (batch.getEvents() != null) {
                    for (PVEvent event : batch.getEvents()) {
                        if (eventSignatures.contains(createEventSignature(event))) {
                            result.add(file);
                            // One matching event is enough for the whole file to be returned, and
                            // then deleted or requeued by the caller.
                            break; // Found at least one matching event in this file
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("[FileBasedOfflineStorage] Failed to check file for events: " + file.getName() + " - " + e.getMessage());
            }
        }

        return result;
    }

    /**
     * Create a signature for an event for comparison.
     */
    private String createEventSignature(PVEvent event) {
        // This per-event signature adds type and watch session id for AloysiusEvent, unlike the
        // list signature used for critical recovery.
        StringBuilder sig = new StringBuilder();
        sig.append(event.getSchema()).append("_")
           .append(event.getTimestamp()).append("_")
           .append(event.getReltime());

        // Add additional fields if it's an AloysiusEvent
        if (event instanceof AloysiusEvent) {
            AloysiusEvent aloysiusEvent = (AloysiusEvent) event;
            sig.append("_").append(aloysiusEvent.getType());
            if (aloysiusEvent.getWatchSessionId() != null) {
                sig.append("_").append(aloysiusEvent.getWatchSessionId());
            }
        }

        return sig.toString();
    }

    /**
     * Get approximate count of stored events by reading file contents.
     *
     * @return The approximate number of events stored
     */
    public int getStoredEventCount() {
        lock.readLock().lock();
        try {
            File dir = new File(storageDir);

            // Count both pending and processing files
            File[] batchFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Only pending and processing batches are counted; critical files are not.
                    // Every file is parsed, so cost grows with the stored data.
                    return (name.startsWith(PENDING_PREFIX) || name.startsWith(PROCESSING_PREFIX)) && name.endsWith(FILE_EXTENSION);
                }
            });

            if (batchFiles == null) {
                return 0;
            }

            int totalEvents = 0;
            for (File file : batchFiles) {
                try {
                    EventBatch batch = objectMapper.readValue(file, EventBatch.class);
                    if (batch.getEvents() != null) {
                        totalEvents += batch.getEvents().size();
                    }
                } catch (Exception e) {
                    // Skip corrupted files
                }
            }

            return totalEvents;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Close the storage, cleaning up orphaned files.
     */
    public void close() {
        lock.writeLock().lock();
        try {
            // On shutdown, try to recover any processing files from interrupted batches
            cleanupOrphanedFiles();
            System.out.println("[FileBasedOfflineStorage] Storage closed");
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Clean up orphaned files and recover from crashes.
     */
    private void cleanupOrphanedFiles() {
        // close() already holds the write lock when it calls this. The reentrant lock lets the
        // same thread take it again.
        lock.writeLock().lock();
        try {
            File dir = new File(storageDir);
            // Anything last modified before oldTime is older than 10 minutes. For example, with
            // now at 1,000,000 and oldTime at 400,000, a file modified at 300,000 has age 100,000
            // and is handled.
            long oldTime = System.currentTimeMillis() - ORPHANED_FILE_TIMEOUT_MS;

            // Clean up temp files (failed writes)
            File[] tempFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(TEMP_PREFIX) && name.endsWith(FILE_EXTENSION);
                }
            });
            if (tempFiles != null) {
                for (File file : tempFiles) {
                    // Temp files are deleted regardless of age.
                    cleanupFiles(file);
                }
            }

            // Handle backup files (indicates processing failure)
            File[] backupFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(BACKUP_PREFIX) && name.endsWith(FILE_EXTENSION);
                }
            });
            if (backupFiles != null) {
                for (File backupFile : backupFiles) {
                    long fileAge = oldTime - backupFile.lastModified();
                    // Backups younger than the timeout are kept.
                    if (fileAge > 0) {
                        // Old backup files - just clean them up
                        cleanupFiles(backupFile);
                    }
                }
            }

            // Handle orphaned processing files
            File[] processingFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(PROCESSING_PREFIX) && name.endsWith(FILE_EXTENSION);
                }
            });
            if (processingFiles != null) {
                int recovered = 0;
                for (File file : processingFiles) {
                    long fileAge = oldTime - file.lastModified();
                    if (fileAge > 0) {
                        // File is old enough to be considered orphaned
                        File pendingFile = new File(dir, file.getName().replace(PROCESSING_PREFIX, PENDING_PREFIX));
                        // Processing files older than the timeout go back to pending and are read
                        // again by the next getNextBatch.
                        if (file.renameTo(pendingFile)) {
                            recovered++;
                        }
                    }
                }

                if (recovered > 0) {
                    System.out.println("[FileBasedOfflineStorage] Cleaned up " + recovered + " orphaned processing files");
                }
            }

            // Clean up checksum files without corresponding data files
            File[] checksumFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(CHECKSUM_EXTENSION);
                }
            });
            if (checksumFiles != null) {
                for (File checksumFile : checksumFiles) {
                    // A checksum file is kept only while a .json data file of the same name
                    // exists. After the data file moves to processing_, its pending_ checksum is
                    // removed here.
                    String dataFileName = checksumFile.getName().replace(CHECKSUM_EXTENSION, FILE_EXTENSION);
                    File dataFile = new File(dir, dataFileName);
                    if (!dataFile.exists()) {
                        cleanupFiles(checksumFile);
                    }
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
}
