/*
 * Function reference that builds a new synchronization segment from a numeric id and the previous
 * segment, shared through the createSegmentFunction instance.
 */
package unnamed;

public final class SegmentFactory extends FunctionRef implements BinaryOperation {
    public static final SegmentFactory createSegmentFunction = new SegmentFactory(2, SegmentHost.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public SegmentFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object linkOrFail(Object arg1, Object arg2) {
        // Any Number is accepted for the first argument, and its long value becomes the segment
        // id.
        long id = ((Number) arg1).longValue();
        SyncSegment previous = (SyncSegment) arg2;
        int i = SegmentHost.segmentSize;
        return new SyncSegment(id, previous, 0);
    }
}
