package Term;

import java.util.Map;

public class Term{

	public double posFreq=0;
	public double posDF=0;
	/**
	 * numPos and numNeg start at 1 and divide the per-side sums in RocchioWeight and RatioWeight.
	 */
	public int numPos=1;
	
	public double negFreq=0;
	public double negDF=0;
	public int numNeg=1;
	
	public double [] tf;
	public Map<Integer,Integer> TF;
	
	public double beta=0.25;		//he so dieu chinh trong tinh w1 (Rocchio)
	public double gamma=0.75;
	public double lambda=0.5;		//he so dieu chinh trong tinh w2 (Ratio)
	
	public double []w1;  //vector trong so 4 phuong phap weighting
	public double []w2; 
	
	/**
	 * wtype 1 reads w1 (Rocchio), 2 reads w2 (Ratio), anything else gives -1. Both arrays stay
	 * null until computeWeight(S, AVG) has run.
	 */
	public double getW(int wtype, int ftype){
		if(wtype==1)
			return w1[ftype];
		if(wtype==2)
			return w2[ftype];
		return -1;
	}
	
	
	/**
	 * With tf 1, S equal to AVG, k 2 and b 0.75 this gives 3·1/(1+2) = 1.
	 */
	double F2(double tf,double S,double AVG,double k,double b){
		return (k+1)*tf/(tf+k*(b*S/AVG+1-b));
	}

	double F3(double tf,double S,double AVG,double b){

		// tf 0 is mapped to 0 here because log(0) is negative infinity.
		return tf==0?0:(1+Math.log(1+Math.log(tf)))/(b*S/AVG+1-b);
	}

	double F4(double tf,double S,double AVG,double k,double b){
		// Without this check, tf 0 would give (k+1)/(1+k·norm) rather than 0.
		if(tf==0)
			return 0;
		return (k+1)/(Math.exp(-tf)+k*(b*S/AVG+1-b));
	}
	
	
	double [] computeWeight(int cID, double S[], double AVG){
		double ret[]={0,0,0,0};
		double max[]={0,0,0,0};//gia tri lon nhat cho moi phuong phap
		
		double df,N;
		// df is smoothed by 1. With N 6 and df 2, log(6/3) ≈ 0.69; once df+1 exceeds N, every term
		// turns negative.
		if(cID==0){
			df=this.posDF+1;
			N=this.numPos;
		}else{
			df=this.negDF+1;
			N=this.numNeg;
		}
		
		double k=2.0;
		double b=0.75;
		
		// Samples are indexed with positives first: cID 0 walks 0..numPos-1, and cID numPos walks
		// the negatives after them. S uses the same order.
		for (int i=cID; i<(cID==0?numPos:numNeg+numPos);i++){
			
			Integer vtf = this.TF.get(i);
			double xtf = vtf==null?0:vtf;
			double value = 0;
			
			// phuong phap 1
			value = xtf *Math.log(N/df);			
			ret[0]+= value;
			if(max[0] < value)
				max[0] = value;

			// phuong phap 2
			value = F2(xtf,S[i],AVG,k,b)*Math.log(N/df);			
			ret[1]+= value;
			if(max[1] < value)
				max[1] = value;

			// phuong phap 3
			value = F3(xtf,S[i],AVG,b)*Math.log(N/df);			
			ret[2]+= value;
			if(max[2] < value)
				max[2] = value;

			// phuong phap 4
			value = F4(xtf,S[i],AVG,k,b)*Math.log(N/df);			
			ret[3]+= value;
			if(max[3] < value)
				max[3] = value;
		}
		
		// Each sum is divided by its largest term. max starts at 0, so a side with no positive
		// term keeps its raw sum.
		for (int i=0;i<ret.length;i++)
			if(max[i]!=0)
				ret[i]/=max[i];
		return ret;

	}
	
	
	//tinh weight cho negative va positive
	public void computeWeight(double S[], double AVG){
		// Both sides must be filled before the Rocchio and Ratio steps read them.
		this.NegWeight = computeWeight(this.numPos, S, AVG);
		this.PosWeight = computeWeight(0, S, AVG);

		//8.Rocchio relevance feedback
		RocchioWeight(this.beta, this.gamma);
		
		//9.Ratio
		RatioWeight(this.lambda);
	}
	
	protected double []PosWeight={0,0,0,0};// weight lenh cho tung phuong phap weighting phia posi
	protected double []NegWeight={0,0,0,0};// weight lenh cho tung phuong phap weighting phia nega
	
	//8.Rocchio relevance feedback
	public double [] RocchioWeight(double beta, double gamma){

		w1=new double[4];
		for(int i=0;i<w1.length;i++){
			w1[i]=beta*PosWeight[i]/(numPos)-gamma*NegWeight[i]/(numNeg);
		}
		return w1;
	}
	
	//9.Ratio
	public double[] RatioWeight(double lambda){
		w2=new double[4];
		for(int i=0;i<w2.length;i++){
			// Example: PosWeight 2, numPos 2, numNeg 1, NegWeight 0 and lambda 0.5 give 1·1.5/0.5
			// = 3.
			w2[i]=PosWeight[i]/(numPos)*(numNeg+lambda)/(NegWeight[i]+lambda);
		}
		return w2;
	}

	
}
