/*
 * Mutable bean that pairs a transformation name with its supported key lengths; MultiEncrypters
 * builds one per registered encryptor when it lists available algorithms.
 */
package kd.bos.crypto;

import java.util.List;

public class AlgorithmDesc {
    private String transformation;
    /**
     * Filled with the list that Encryptor.supportLength() returns, without copying it.
     */
    private List<Integer> support;

    public String getTransformation() {
        return this.transformation;
    }

    public void setTransformation(String transformation) {
        this.transformation = transformation;
    }

    public List<Integer> getSupport() {
        return this.support;
    }

    public void setSupport(List<Integer> support) {
        this.support = support;
    }

    @Override
    public String toString() {
        return "AlgorithmDesc{transformation='" + this.transformation + '\'' + ", support=" + this.support + '}';
    }
}
